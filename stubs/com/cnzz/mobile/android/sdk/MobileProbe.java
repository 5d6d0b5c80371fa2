package com.cnzz.mobile.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the CNZZ MobileProbe SDK (analytics). It reports nothing: it logs each call.
 */
public class MobileProbe {
	private static final String TAG = "MobileProbe";

	public static void onCreate(Activity activity) {
		Log.i(TAG, "onCreate " + activity.getClass().getName());
	}

	public static void onResume(Activity activity) {
		Log.i(TAG, "onResume " + activity.getClass().getName());
	}

	public static void onPause(Activity activity) {
		Log.i(TAG, "onPause " + activity.getClass().getName());
	}

	public static void onExit(Context context) {
		Log.i(TAG, "onExit " + context.getClass().getName());
	}
}
