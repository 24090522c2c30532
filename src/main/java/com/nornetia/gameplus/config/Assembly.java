package com.nornetia.gameplus.config;

public class Assembly {
	/** Callbacks go to Unity through UnityPlayer.UnitySendMessage. */
	public static boolean supportUnity3D = true;
	/** Set by GamePlus.setLogEnabled. */
	public static boolean showDebugLog = false;
	public static boolean sendReportWhenCrash = true;
}
