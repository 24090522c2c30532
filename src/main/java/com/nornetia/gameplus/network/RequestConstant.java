/*
 * Builds the crash-report URL from Config.DOMAIN at each call.
 */
package com.nornetia.gameplus.network;

import com.nornetia.gameplus.config.Config;

public class RequestConstant {
	public static String getExceptionReportUrl() {
		return Config.DOMAIN + "/v1/exception/report";
	}
}
