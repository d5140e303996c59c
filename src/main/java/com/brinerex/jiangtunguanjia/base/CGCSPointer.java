package com.brinerex.jiangtunguanjia.base;

/**
 * CGCS2000 (中国大地坐标系2000) point. Like WGSPointer, the coordinates are static: the last
 * constructed point wins.
 */
public class CGCSPointer {
    private static double longitude = 0.0;
    private static double latitude = 0.0;

    public CGCSPointer(double latitudeSrc, double longitudeSrc) {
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
