package com.baidu.mapapi;

/**
 * Stand-in for the Baidu map SDK's MapController (map renderer). It moves the map at once, without an animation.
 */
public class MapController {
	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mMapView.mCenter = point;
		mMapView.requestLayout();
		mMapView.invalidate();
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}
}
