/*
 * Converts a WGS84 latitude and longitude into GCJ, BD and CGCS pointers through static state. The
 * input is stored in the two static fields. toGCJPointer applies TransformUtil's offset,
 * toBDPointer builds on the GCJ result, and toCGCSPointer builds on the BD result. Each convert
 * method then copies the result, read back through static getters, into a new GeoPointer. Every
 * instance and thread shares one current point, so the setters must run before the to-methods.
 */
package com.brinerex.jiangtunguanjia.base;

public class WGSPointer {
    private static double longitude = 0.0;
    private static double latitude = 0.0;

    /**
     * The constructor overwrites the shared static coordinates, so creating any instance changes
     * the point that all static methods use.
     */
    public WGSPointer(double latitudeSrc, double longitudeSrc) {
        latitude = latitudeSrc;
        longitude = longitudeSrc;
    }

    public static double getLongitude() {
        return longitude;
    }

    public static void setLongitude(double longitudeSrc) {
        longitude = longitudeSrc;
    }

    public static double getLatitude() {
        return latitude;
    }

    public static void setLatitude(double latitudeSrc) {
        latitude = latitudeSrc;
    }


    public static GeoPointer convertWGS84toGCJ02(double latitude, double longitude) {
        // 火星坐标
        setLatitude(latitude);
        setLongitude(longitude);
        GeoPointer pointer = null;
        GCJPointer gcjPoint = toGCJPointer();
        if (gcjPoint != null) {
            pointer = new GeoPointer();
            pointer.setLatitude(GCJPointer.getLatitude());
            pointer.setLongitude(GCJPointer.getLongitude());
        }
        return pointer;
    }

    public static GeoPointer convertWGS84toBd09(double latitude, double longitude) {
        // 百度坐标
        setLatitude(latitude);
        setLongitude(longitude);
        GeoPointer pointer = null;
        BDPointer bdPointer = toBDPointer();
        if (bdPointer != null) {
            pointer = new GeoPointer();
            pointer.setLatitude(BDPointer.getLatitude());
            pointer.setLongitude(BDPointer.getLongitude());
        }
        return pointer;
    }

    public static GeoPointer convertWGS84toCGCS2000(double latitude, double longitude) {
        // 实用坐标
        setLatitude(latitude);
        setLongitude(longitude);
        GeoPointer pointer = null;
        CGCSPointer cgcsPoint = toCGCSPointer();
        if (cgcsPoint != null) {
            pointer = new GeoPointer();
            pointer.setLatitude(CGCSPointer.getLatitude());
            pointer.setLongitude(CGCSPointer.getLongitude());
        }
        return pointer;
    }

    public static GCJPointer toGCJPointer() {
        GCJPointer pointer;
        // When TransformUtil.outOfChina reports true, the coordinates are kept. Otherwise the two
        // values from delta are added to latitude and longitude.
        if (TransformUtil.outOfChina(latitude, longitude)) {
            pointer = new GCJPointer(latitude, longitude);
        } else {
            double[] delta = TransformUtil.delta(latitude, longitude);
            pointer = new GCJPointer(latitude + delta[0], longitude + delta[1]);
        }
        return pointer;
    }

    public static BDPointer toBDPointer() {
        // 百度
        BDPointer pointer = null;
        GCJPointer gcjPoint = toGCJPointer();
        if (gcjPoint != null) {
            pointer = new BDPointer(GCJPointer.getLatitude(), GCJPointer.getLongitude());
        }
        return pointer;
    }

    public static CGCSPointer toCGCSPointer() {
        // 实用(中国大地坐标系（国测局（SMS）2000坐标系）)
        CGCSPointer pointer = null;
        BDPointer bdPoint = toBDPointer();
        if (bdPoint != null) {
            pointer = BDPointer.toCGCSPointer();
        }
        return pointer;
    }
}
