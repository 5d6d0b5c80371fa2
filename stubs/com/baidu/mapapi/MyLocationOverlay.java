package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;

/**
 * Stand-in for the Baidu map SDK's MyLocationOverlay (map renderer): while enabled it follows the platform's
 * GPS fixes and draws a dot at the last one. There is no compass sensor here, so the compass is only a state.
 */
public class MyLocationOverlay extends Overlay implements android.location.LocationListener {
	private final LocationManager mLocationManager;
	private final MapView mMapView;
	private boolean mMyLocationEnabled = false;
	private boolean mCompassEnabled = false;
	private Location mLocation = null;

	public MyLocationOverlay(Context context, MapView mapView) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		mMapView = mapView;
	}

	public boolean enableMyLocation() {
		if (!mMyLocationEnabled) {
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
			mMyLocationEnabled = true;
		}
		return true;
	}

	public void disableMyLocation() {
		mLocationManager.removeUpdates(this);
		mMyLocationEnabled = false;
		mMapView.invalidate();
	}

	public boolean isMyLocationEnabled() {
		return mMyLocationEnabled;
	}

	public boolean enableCompass() {
		mCompassEnabled = true;
		return mCompassEnabled;
	}

	public void disableCompass() {
		mCompassEnabled = false;
	}

	@Override
	public void onLocationChanged(Location location) {
		mLocation = location;
		mMapView.invalidate();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (mMyLocationEnabled && mLocation != null) {
			Point pt = mapView.toPixels(new GeoPoint((int) (mLocation.getLatitude() * 1E6), (int) (mLocation.getLongitude() * 1E6)));
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(0xFF1E6FD9);
			canvas.drawCircle(pt.x, pt.y, 8, paint);
		}
	}
}
