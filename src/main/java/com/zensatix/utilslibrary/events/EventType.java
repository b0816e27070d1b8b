package com.zensatix.utilslibrary.events;

/**
 * Kind of an event sent through PropertyObservable; implemented by the enums that list them
 * (e.g. OtherEventID).
 */
public interface EventType {
}
