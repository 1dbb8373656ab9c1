// Stand-in for the maker's SDK unit conversions.
package com.ua.sdk.util;

public class Convert {

    public static double meterToMile(Double meters) {
        return meters / 1609.344;
    }

    public static double meterToKilometer(Double meters) {
        return meters / 1000.0;
    }

    public static double caloriesToJoules(int calories) {
        return calories * 4184.0;
    }
}
