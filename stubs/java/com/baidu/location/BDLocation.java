// Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves: one location fix.
package com.baidu.location;

public class BDLocation {

    private final double latitude;
    private final double longitude;
    private final float radius;
    private final String city;
    private final String addrStr;
    private final String locationDescribe;

    BDLocation(double latitude, double longitude, float radius, String city, String addrStr,
            String locationDescribe) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.city = city;
        this.addrStr = addrStr;
        this.locationDescribe = locationDescribe;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Accuracy in metres. */
    public float getRadius() {
        return radius;
    }

    public String getCity() {
        return city;
    }

    public String getAddrStr() {
        return addrStr;
    }

    /** Like "在XX附近" (near XX). */
    public String getLocationDescribe() {
        return locationDescribe;
    }
}
