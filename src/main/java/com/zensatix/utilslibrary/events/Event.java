package com.zensatix.utilslibrary.events;

/**
 * Listener of PropertyObservable: receives the events it registered for.
 */
public interface Event {

    void updateView(EventType eventid, String property, Object... obj);
}
