package com.baidu.mapapi;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Baidu map SDK's engine manager (map renderer). No key is valid here: init refuses
 * every key and reports the refusal to the listener; the map view and the location updates run on.
 */
public class BMapManager {
	// the SDK's MKEvent.ERROR_PERMISSION_DENIED
	private static final int ERROR_PERMISSION_DENIED = 300;
	boolean mStarted = false;
	private final MKLocationManager mLocationManager;

	public BMapManager(Context context) {
		mLocationManager = new MKLocationManager(this, context);
	}

	public boolean init(String key, MKGeneralListener listener) {
		Log.w("BMapManager", "map key refused: " + key);
		listener.onGetPermissionState(ERROR_PERMISSION_DENIED);
		return false;
	}

	public boolean start() {
		mStarted = true;
		return true;
	}

	public boolean stop() {
		mStarted = false;
		return true;
	}

	public MKLocationManager getLocationManager() {
		return mLocationManager;
	}
}
