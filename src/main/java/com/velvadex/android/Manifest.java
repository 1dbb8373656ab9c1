/*
 * Holds the app's custom permission name strings as constants, grouped under a nested permission
 * class.
 */
package com.velvadex.android;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.mapmyrunplus.android2.permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE = "com.mapmyrunplus.android2.permission.MAPS_RECEIVE";
  }
}
