package com.baidu.mapapi;

/**
 * Stand-in for the Baidu map SDK's OverlayItem (map renderer): one marker of an ItemizedOverlay.
 */
public class OverlayItem {
	protected final GeoPoint mPoint;
	protected final String mTitle;
	protected final String mSnippet;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
		mTitle = title;
		mSnippet = snippet;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}
}
