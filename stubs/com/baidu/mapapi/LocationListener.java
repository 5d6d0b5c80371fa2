package com.baidu.mapapi;

import android.location.Location;

/**
 * Stand-in for the Baidu map SDK's location listener (part of the map-renderer stand-in).
 */
public interface LocationListener {
	void onLocationChanged(Location location);
}
