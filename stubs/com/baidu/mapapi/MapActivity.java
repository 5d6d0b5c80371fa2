package com.baidu.mapapi;

import android.app.Activity;

/**
 * Stand-in for the Baidu map SDK's MapActivity (map renderer): an Activity that hosts a MapView.
 */
public abstract class MapActivity extends Activity {
	// the map runs once its manager is started
	public boolean initMapActivity(BMapManager manager) {
		return manager.mStarted;
	}

	protected abstract boolean isRouteDisplayed();
}
