package com.velvadex.android.event.type;

/**
 * Posted on the EventBus when the state the sensor bar shows changes.
 */
public class DeviceStateConnectionChangedEvent {
}
