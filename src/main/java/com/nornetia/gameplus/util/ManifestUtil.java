package com.nornetia.gameplus.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class ManifestUtil {
	/** The app's versionName, or "" when it can't be read. */
	public static String getApkVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
