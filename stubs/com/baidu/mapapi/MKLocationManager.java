package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;

/**
 * Stand-in for the Baidu map SDK's location manager (map renderer): it passes the platform's GPS fixes
 * to its listeners while the BMapManager is started.
 */
public class MKLocationManager implements android.location.LocationListener {
	private final BMapManager mManager;
	private final LocationManager mLocationManager;
	private final ArrayList<LocationListener> mListeners = new ArrayList<LocationListener>();

	MKLocationManager(BMapManager manager, Context context) {
		mManager = manager;
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void requestLocationUpdates(LocationListener listener) {
		if (mListeners.isEmpty()) {
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
		}
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void removeUpdates(LocationListener listener) {
		mListeners.remove(listener);
		if (mListeners.isEmpty()) {
			mLocationManager.removeUpdates(this);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		if (mManager.mStarted) {
			for (LocationListener listener : new ArrayList<LocationListener>(mListeners)) {
				listener.onLocationChanged(location);
			}
		}
	}
}
