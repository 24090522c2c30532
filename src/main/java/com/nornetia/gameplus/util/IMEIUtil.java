package com.nornetia.gameplus.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class IMEIUtil {
	public static String getDeviceIdAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** The SIM serial number, or "" without a SIM or the permission to read it. */
	public static String getSimId(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String simId = tm.getSimSerialNumber();
			return simId == null ? "" : simId;
		} catch (SecurityException e) {
			return "";
		}
	}
}
