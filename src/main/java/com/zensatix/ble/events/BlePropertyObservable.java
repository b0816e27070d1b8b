package com.zensatix.ble.events;

import android.util.Log;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The BLE event bus. Screens and services register for the event keys they handle; fireEvent
 * calls each listener of that key at once, on the firing thread, in registration order.
 */
public class BlePropertyObservable {

    private static final BlePropertyObservable instance = new BlePropertyObservable();

    private static final String TAG = "BlePropertyObservable";

    private final ConcurrentHashMap<BleEventImp, CopyOnWriteArrayList<BleEvent>> listeners = new ConcurrentHashMap<>();

    private BlePropertyObservable() {
    }

    public static BlePropertyObservable getInstance() {
        return instance;
    }

    /**
     * Registers the listener for each given key. Registering the same pair twice has no effect.
     */
    public void addListener(BleEvent listener, BleEventImp... events) {
        if (listener == null || events == null) {
            return;
        }
        for (BleEventImp event : events) {
            if (event == null) {
                continue;
            }
            CopyOnWriteArrayList<BleEvent> list = listeners.get(event);
            if (list == null) {
                CopyOnWriteArrayList<BleEvent> created = new CopyOnWriteArrayList<>();
                list = listeners.putIfAbsent(event, created);
                if (list == null) {
                    list = created;
                }
            }
            list.addIfAbsent(listener);
        }
    }

    /**
     * Removes the listener from every key it was registered for.
     */
    public void removeListener(BleEvent listener) {
        if (listener == null) {
            return;
        }
        for (List<BleEvent> list : listeners.values()) {
            list.remove(listener);
        }
    }

    /**
     * Calls updateView on every listener of the key. A listener that throws is logged and does not
     * stop the others or the caller (often the frame parser on a Bluetooth thread).
     */
    public void fireEvent(BleEventImp event, String address, Object... args) {
        if (event == null) {
            return;
        }
        List<BleEvent> list = listeners.get(event);
        if (list == null) {
            return;
        }
        for (BleEvent listener : list) {
            try {
                listener.updateView(event, address, args);
            } catch (RuntimeException e) {
                Log.e(TAG, "listener failed on " + event, e);
            }
        }
    }
}
