/*
 * Mutable latitude and longitude holder with no conversion logic; both values are 0.0 until set.
 */
package com.brinerex.jiangtunguanjia.base;

/**
 * A plain latitude/longitude pair returned by the WGSPointer conversions.
 */
public class GeoPointer {
    private double latitude;
    private double longitude;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
