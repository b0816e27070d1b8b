package com.zensatix.utilslibrary.events;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's event bus: screens register for some EventTypes and get updateView for each event
 * of those types that is fired. Listeners are called on the main thread (at once when fired on
 * it, otherwise posted to it), in the order they registered.
 */
public class PropertyObservable {

    private static PropertyObservable instance;

    private final Map<EventType, List<Event>> listeners = new LinkedHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private PropertyObservable() {
    }

    public static synchronized PropertyObservable getInstance() {
        if (instance == null) {
            instance = new PropertyObservable();
        }
        return instance;
    }

    public synchronized void addListener(Event listener, EventType... eventTypes) {
        if (listener == null || eventTypes == null) {
            return;
        }
        for (EventType type : eventTypes) {
            List<Event> list = listeners.get(type);
            if (list == null) {
                list = new ArrayList<>();
                listeners.put(type, list);
            }
            if (!list.contains(listener)) {
                list.add(listener);
            }
        }
    }

    /**
     * Removes the listener from every event type.
     */
    public synchronized void removeListener(Event listener) {
        for (List<Event> list : listeners.values()) {
            list.remove(listener);
        }
    }

    public synchronized void removeListener(Event listener, EventType... eventTypes) {
        if (eventTypes == null) {
            return;
        }
        for (EventType type : eventTypes) {
            List<Event> list = listeners.get(type);
            if (list != null) {
                list.remove(listener);
            }
        }
    }

    public void fireEvent(final EventType eventType, final String property, final Object... obj) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notifyListeners(eventType, property, obj);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyListeners(eventType, property, obj);
                }
            });
        }
    }

    private void notifyListeners(EventType eventType, String property, Object... obj) {
        List<Event> targets;
        synchronized (this) {
            List<Event> list = listeners.get(eventType);
            if (list == null || list.isEmpty()) {
                return;
            }
            // A copy, so a listener may unregister while being called.
            targets = new ArrayList<>(list);
        }
        for (Event listener : targets) {
            listener.updateView(eventType, property, obj);
        }
    }
}
