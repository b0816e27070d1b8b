package com.zensatix.ble.events;

/**
 * Marker for every event key sent through BlePropertyObservable. Listeners compare keys by
 * identity, so implementations are enums.
 */
public interface BleEventImp {
}
