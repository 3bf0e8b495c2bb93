// Stand-in for the Baidu map SDK (com.baidu.mapapi.map), which no registry serves: how the location layer behaves.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

    /** FOLLOWING keeps the map centred on each new location. */
    public enum LocationMode {
        FOLLOWING
    }

    public final LocationMode locationMode;
    public final boolean enableDirection;
    public final BitmapDescriptor customMarker;

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
        this.locationMode = mode;
        this.enableDirection = enableDirection;
        this.customMarker = customMarker;
    }
}
