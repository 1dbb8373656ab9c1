package com.velvadex.android.event.type;

/**
 * Base type of the events DataEventBus dispatches. Handlers register for an event's exact class.
 */
public abstract class AbstractEvent {
}
