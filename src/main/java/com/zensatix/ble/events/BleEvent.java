package com.zensatix.ble.events;

/**
 * A listener registered with BlePropertyObservable. updateView runs on the thread that fired the
 * event, which is often a Bluetooth binder thread.
 */
public interface BleEvent {

    void updateView(BleEventImp eventID, String address, Object... args);
}
