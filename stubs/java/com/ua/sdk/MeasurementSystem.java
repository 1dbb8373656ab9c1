// Stand-in for the maker's SDK MeasurementSystem: the units a user shows distances in.
package com.ua.sdk;

public enum MeasurementSystem {
    METRIC, IMPERIAL
}
