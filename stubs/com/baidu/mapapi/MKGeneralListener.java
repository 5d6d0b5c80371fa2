package com.baidu.mapapi;

/**
 * Stand-in for the Baidu map SDK's engine listener (part of the map-renderer stand-in).
 */
public interface MKGeneralListener {
	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
