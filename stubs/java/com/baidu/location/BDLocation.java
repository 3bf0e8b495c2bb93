// Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves: one location fix.
package com.baidu.location;

public class BDLocation {

    private final double latitude;
    private final double longitude;
    private final float radius;
    private final String city;
    private final String locationDescribe;

    BDLocation(double latitude, double longitude, float radius, String city, String locationDescribe) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.city = city;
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

    /** Like "在XX附近" (near XX). */
    public String getLocationDescribe() {
        return locationDescribe;
    }
}
