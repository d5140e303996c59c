package com.brinerex.jiangtunguanjia.base;

/**
 * GCJ-02 (火星坐标) point. Like WGSPointer, the coordinates are static: the last constructed
 * point wins.
 */
public class GCJPointer {
    private static double longitude = 0.0;
    private static double latitude = 0.0;

    public GCJPointer(double latitudeSrc, double longitudeSrc) {
        latitude = latitudeSrc;
        longitude = longitudeSrc;
    }

    public static double getLongitude() {
        return longitude;
    }

    public static double getLatitude() {
        return latitude;
    }
}
