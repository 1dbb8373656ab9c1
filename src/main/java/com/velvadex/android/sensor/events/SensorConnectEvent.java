package com.velvadex.android.sensor.events;

/**
 * Posted on the EventBus when the state the sensor bar shows changes.
 */
public class SensorConnectEvent {
}
