/*
 * Draws a position marker on an osmdroid map: two bitmaps centred on the geo point given to
 * setCenterGeoPoint and turned by the angle given to setmDirection. The marker is redrawn on every
 * draw, and nothing appears until a point is set.
 */
package com.brinerex.jiangtunguanjia.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.view.MotionEvent;

import com.brinerex.jiangtunguanjia.R;
import com.brinerex.jiangtunguanjia.base.TCommmUtil;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

public class FlagOverlay extends Overlay {
	private float mDirection = 0;
	/**
	 * Tap radius in pixels, fixed from the screen density when the class loads; at density 2 it is
	 * 16.
	 */
	public static int RADIUS = (int) (8 * TCommmUtil.screenDensity());
	private GeoPoint centerGeoPoint;

	Bitmap locationBitmap, directionBitmap;
	Paint paint;

	public FlagOverlay(Context ctx) {
		locationBitmap = BitmapFactory.decodeResource(ctx.getResources(),
				R.drawable.mp_icon_dw_nor);// 定位
		directionBitmap = BitmapFactory.decodeResource(ctx.getResources(),
				R.drawable.map_icon_fx_nor);// 方向

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(3);
		paint.setColor(Color.RED);
		paint.setStyle(Style.STROKE);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// The direction bitmap is drawn without its own check; the constructor and clear always
		// set it together with the location bitmap.
		if (centerGeoPoint != null && locationBitmap != null) {
			Point centerPoint = new Point();
			mapView.getProjection().toPixels(centerGeoPoint, centerPoint);

			canvas.save();
			// The canvas is turned about the marker centre, so the bitmap spins in place; save and
			// restore keep the turn off later drawing.
			canvas.rotate(mDirection, centerPoint.x, centerPoint.y);
			canvas.drawBitmap(locationBitmap, centerPoint.x
					- locationBitmap.getWidth() / 2.0f, centerPoint.y
					- locationBitmap.getHeight() / 2.0f, paint);
			canvas.restore();

			canvas.save();
			// 360 - mDirection turns the second bitmap the other way: with mDirection 30 the first
			// bitmap turns 30 degrees clockwise and this one 330, which is 30 counterclockwise.
			canvas.rotate(360 - mDirection, centerPoint.x, centerPoint.y);
			canvas.drawBitmap(directionBitmap,
					centerPoint.x - directionBitmap.getWidth() / 2.0f,
					centerPoint.y - directionBitmap.getHeight() / 2.0f, paint);
			canvas.restore();
		}
	}

	public boolean onSingleTapConfirmed(MotionEvent event, MapView mapView) {
		int x = (int) event.getX();
		int y = (int) event.getY();

		return false;
	}

	private boolean isContain(int x, int y, Point point) {
		return Math.abs(point.x - x) < RADIUS * 2
				&& Math.abs(point.y - y) < RADIUS * 2;
	}

	public void setmDirection(float mDirection) {
		this.mDirection = mDirection;
	}

	public void setCenterGeoPoint(GeoPoint centerGeoPoint) {
		this.centerGeoPoint = centerGeoPoint;
	}

	/**
	 * After clear, paint and both bitmaps are null, so draw does nothing from then on, even when a
	 * new point is set.
	 */
	public void clear() {
		paint = null;
		locationBitmap = directionBitmap = null;
		centerGeoPoint = null;
	}

}
