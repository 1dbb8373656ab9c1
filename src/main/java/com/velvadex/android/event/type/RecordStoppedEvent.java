package com.velvadex.android.event.type;

/**
 * Dispatched on the DataEventBus once a workout recording has stopped and every manager has been
 * told.
 */
public class RecordStoppedEvent extends AbstractEvent {
}
