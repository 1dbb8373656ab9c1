package com.velvadex.android.remote.events;

/**
 * Posted on the EventBus when the state the sensor bar shows changes.
 */
public class UpdateWatchIconEvent {
}
