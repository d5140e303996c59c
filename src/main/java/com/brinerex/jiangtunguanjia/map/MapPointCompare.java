/*
 * Converts zoom levels to map scale entries and picks the zoom level at which a set of points fits
 * the view. getScare(int) holds a per-level factor, and getScare(JSONArray, int, int) multiplies
 * it by the view size to test whether the points' bounding box fits. The String overloads parse
 * JSON and fall back to the default level on empty or bad input. The object holds no state and is
 * reached through getMapPointCompare.
 */
package com.brinerex.jiangtunguanjia.map;

import com.brinerex.jiangtunguanjia.base.Constans;
import com.brinerex.jiangtunguanjia.base.TCommmUtil;
import com.brinerex.jiangtunguanjia.base.Util;
import com.brinerex.jiangtunguanjia.entity.Scare;

import org.json.JSONArray;
import org.osmdroid.util.GeoPoint;

public class MapPointCompare {

	private static MapPointCompare mapPointCompare;

	private MapPointCompare() {
	}

	public static MapPointCompare getMapPointCompare() {
		if (mapPointCompare == null) {
			mapPointCompare = new MapPointCompare();
		}
		return mapPointCompare;
	}

	/**
	 * Same kind of table as getScare(int), but indexed by level + 2 and without the per-level
	 * factor: level 0 selects case 2 (5000 km) and level 18 selects case 20 (20 m). Levels below
	 * -1 or above 18 get the 500 m entry.
	 */
	public Scare getLevel(int level) {
		Scare scare;

		switch (level + 2) {

		case 1:
			scare = new Scare("5000 km", 5000 * 1000, 70);
			break;
		case 2:
			scare = new Scare("5000 km", 5000 * 1000, 70);
			break;
		case 3:
			scare = new Scare("2000 km", 2000 * 1000, 55);
			break;
		case 4:
			scare = new Scare("2000 km", 2000 * 1000, 115);
			break;
		case 5:
			scare = new Scare("1000 km", 1000 * 1000, 115);
			break;
		case 6:
			scare = new Scare("500 km", 500 * 1000, 115);
			break;
		case 7:
			scare = new Scare("200 km", 200 * 1000, 91);
			break;
		case 8:
			scare = new Scare("100 km", 100 * 1000, 176);
			break;
		case 9:
			scare = new Scare("50 km", 50 * 1000, 91);
			break;
		case 10:
			scare = new Scare("20 km", 20 * 1000, 72);
			break;
		case 11:
			scare = new Scare("10 km", 10 * 1000, 72);
			break;
		case 12:
			scare = new Scare("5 km", 5 * 1000, 72);
			break;
		case 13:
			scare = new Scare("2 km", 2 * 1000, 57);
			break;
		case 14:
			scare = new Scare("2 km", 2 * 1000, 118);
			break;
		case 15:
			scare = new Scare("1 km", 1 * 1000, 118);
			break;
		case 16:
			scare = new Scare("500 m", 500, 118);
			break;
		case 17:
			scare = new Scare("200 m", 200, 118);
			break;
		case 18:
			scare = new Scare("100 m", 100, 93);
			break;
		case 19:
			scare = new Scare("50 m", 50, 93);
			break;
		case 20:
			scare = new Scare("20 m", 20, 74);
			break;
		default:
			scare = new Scare("500 m", 500, 118);
			break;
		}
		return scare;
	}

	/**
	 * Levels 1 to 20 map to a label, a distance in metres and a factor that roughly halves at each
	 * step, from 29940.547 at level 1 to 0.12652068 at level 20. Any other level gets the 500 m
	 * entry.
	 */
	public Scare getScare(int level) {
		Scare scare;

		switch (level) {

		case 1:
			scare = new Scare("5000 km", 5000 * 1000, 70, 29940.547f);
			break;
		case 2:
			scare = new Scare("5000 km", 5000 * 1000, 70, 29940.547f);
			break;
		case 3:
			scare = new Scare("2000 km", 2000 * 1000, 55, 16589.402f);
			break;
		case 4:
			scare = new Scare("1000 km", 1000 * 1000, 115, 8402.506f);
			break;
		case 5:
			scare = new Scare("500 km", 500 * 1000, 115, 4215.8955f);
			break;
		case 6:
			scare = new Scare("200 km", 200 * 1000, 115, 2113.5596f);
			break;
		case 7:
			scare = new Scare("100 km", 100 * 1000, 91, 1054.9976f);
			break;
		case 8:
			scare = new Scare("50 km", 50 * 1000, 176, 527.52313f);
			break;
		case 9:
			scare = new Scare("20 km", 20 * 1000, 91, 263.27737f);
			break;
		case 10:
			scare = new Scare("10 km", 10 * 1000, 72, 131.63747f);
			break;
		case 11:
			scare = new Scare("5 km", 5 * 1000, 72, 66.04866f);
			break;
		case 12:
			scare = new Scare("2 km", 2 * 1000, 72, 33.021896f);
			break;
		case 13:
			scare = new Scare("1 km", 1 * 1000, 57, 16.510948f);
			break;
		case 14:
			scare = new Scare("500 m", 500, 118, 8.238442f);
			break;
		case 15:
			scare = new Scare("200 m", 200, 118, 4.1119223f);
			break;
		case 16:
			scare = new Scare("100 m", 100, 118, 2.0583942f);
			break;
		case 17:
			scare = new Scare("50 m", 50, 118, 1.0291971f);
			break;
		case 18:
			scare = new Scare("40 m", 40, 93, 0.5109489f);
			break;
		case 19:
			scare = new Scare("30 m", 30, 93, 0.25547445f);
			break;
		case 20:
			scare = new Scare("20 m", 20, 74, 0.12652068f);
			break;
		default:
			scare = new Scare("500 m", 500, 118, 2.0583942f);
			break;
		}
		return scare;
	}

	/**
	 * Uses the screen width in dp as the view width.
	 */
	public int getScare(String pts, int height) {
		return getScare(pts, TCommmUtil.screenWidthDp(), height);
	}

	public 	int getScare(JSONArray pts, int width, int height) {
		try {
			if (pts == null) {
				return Constans.DEFAULT_MAP_LEVEL;
			}

			double lat_min = Double.MAX_VALUE;
			double lat_max = -Double.MAX_VALUE;
			double lng_min = Double.MAX_VALUE;
			double lng_max = -Double.MAX_VALUE;
			for (int i = 0; i < pts.length(); i++) {
				// A single point is read too; its box has no size, so the closest level fits.
				if (pts.length() > 0) {
					JSONArray ptArray = pts.getJSONArray(i);
					// Each point is stored as [longitude, latitude], so index 1 is read as
					// latitude.
					GeoPoint rPoint = new GeoPoint(ptArray.getDouble(1),
							ptArray.getDouble(0));
					if (rPoint.getLatitude() < lat_min) {
						lat_min = rPoint.getLatitude();
					}
					if (rPoint.getLatitude() > lat_max) {
						lat_max = rPoint.getLatitude();
					}
					if (rPoint.getLongitude() < lng_min) {
						lng_min = rPoint.getLongitude();
					}
					if (rPoint.getLongitude() > lng_max) {
						lng_max = rPoint.getLongitude();
					}
				}
			}
			GeoPoint topLeftPt = new GeoPoint(lat_max, lng_min);
			GeoPoint topRightRt = new GeoPoint(lat_max, lng_max);
			GeoPoint bottomLeftRt = new GeoPoint(lat_min, lng_min);
			GeoPoint bottomRightRt = new GeoPoint(lat_min, lat_max);

			// The spans are the top edge and the left edge of the box, each padded by 10 m, so a
			// box of zero size still needs 10 m in each direction.
			int spanX = (int) (topLeftPt.distanceTo(topRightRt) + 10);
			int spanY = (int) (topLeftPt.distanceTo(bottomLeftRt) + 10);
			// pick the highest zoom level at which the bounding box fits the view
			for (int j = Constans.MAX_MAP_LEVEL; j >= Constans.MIN_MAP_LEVEL; j--) {
				// Example: width 360, height 600 and spans of 5010 by 3010 m. Level 14 gives 360 ×
				// 8.238 ≈ 2966, which is too small. Level 13 gives 360 × 16.51 ≈ 5944 and 600 ×
				// 16.51 ≈ 9906, both larger, so 13 is returned if it lies within the level range.
				Scare scare = MapPointCompare.getMapPointCompare().getScare(j);
				if (width * scare.scareDp > spanX
						&& height * scare.scareDp > spanY) {
					return j;
				}
			}

		} catch (Exception es) {

		}
		// Reached when no level fits, or when a point is not an array holding two numbers and the
		// exception is swallowed.
		return Constans.DEFAULT_MAP_LEVEL;
	}

	public int getScare(String pts, int width, int height) {
		if (Util.isNull(pts)) {
			return Constans.DEFAULT_MAP_LEVEL;
		}

		try {
			// Malformed JSON throws here and falls through to the default level.
			return getScare(new JSONArray(pts), width, height);
		} catch (Exception es) {

		}

		return Constans.DEFAULT_MAP_LEVEL;
	}

}
