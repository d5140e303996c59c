package com.brinerex.jiangtunguanjia.base;

/**
 * BD-09 (百度坐标) point. The constructor takes a GCJ-02 point and stores its BD-09 conversion.
 * Like WGSPointer, the coordinates are static: the last constructed point wins.
 */
public class BDPointer {
    private static final double X_PI = Math.PI * 3000.0 / 180.0;
    private static double longitude = 0.0;
    private static double latitude = 0.0;

    public BDPointer(double gcjLatitude, double gcjLongitude) {
        double x = gcjLongitude;
        double y = gcjLatitude;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
        longitude = z * Math.cos(theta) + 0.0065;
        latitude = z * Math.sin(theta) + 0.006;
    }

    public static double getLongitude() {
        return longitude;
    }

    public static double getLatitude() {
        return latitude;
    }

    /**
     * CGCS2000 is practically WGS-84: BD-09 goes back to GCJ-02, then the GCJ offset is removed
     * approximately by subtracting the delta taken at the GCJ-02 point.
     */
    public static CGCSPointer toCGCSPointer() {
        double x = longitude - 0.0065;
        double y = latitude - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        double gcjLng = z * Math.cos(theta);
        double gcjLat = z * Math.sin(theta);
        if (TransformUtil.outOfChina(gcjLat, gcjLng)) {
            return new CGCSPointer(gcjLat, gcjLng);
        }
        double[] delta = TransformUtil.delta(gcjLat, gcjLng);
        return new CGCSPointer(gcjLat - delta[0], gcjLng - delta[1]);
    }
}
