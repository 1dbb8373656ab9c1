package com.velvadex.android.event.type;

/**
 * Dispatched on the DataEventBus once a workout recording has started and every manager has been
 * told.
 */
public class RecordStartedEvent extends AbstractEvent {
}
