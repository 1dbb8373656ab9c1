// Stand-in for the maker's SDK unit conversions.
package com.ua.sdk.util;

public class Convert {

    public static double caloriesToJoules(int calories) {
        return calories * 4184.0;
    }
}
