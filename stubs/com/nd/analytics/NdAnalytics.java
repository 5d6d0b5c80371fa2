package com.nd.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the NdAnalytics SDK (analytics). It reports nothing: it logs each session call.
 */
public class NdAnalytics {
	private static final String TAG = "NdAnalytics";

	public static void onStartSession(Context context) {
		Log.i(TAG, "onStartSession " + context.getClass().getName());
	}

	public static void onStopSession(Context context) {
		Log.i(TAG, "onStopSession " + context.getClass().getName());
	}
}
