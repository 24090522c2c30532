/*
 * Writes debug lines under the tag GamePlus only while Assembly.showDebugLog is on.
 */
package com.nornetia.gameplus.log;

import android.util.Log;

import com.nornetia.gameplus.config.Assembly;

public class LogDebugger {
	public static final String TAG = "GamePlus";

	public static void println(String msg) {
		if (Assembly.showDebugLog) {
			Log.d(TAG, msg);
		}
	}
}
