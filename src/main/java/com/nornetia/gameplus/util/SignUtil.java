package com.nornetia.gameplus.util;

import com.nornetia.gameplus.config.Config;

public class SignUtil {
	/** The signature the server checks: upper-case MD5 of the data followed by the random key. */
	public static String sign(String data) {
		return MD5Util.md5(data + Config.RANDOM_KEY).toUpperCase();
	}
}
