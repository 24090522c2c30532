package com.nornetia.gameplus.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class EncoderUtil {
	/** URL-encodes in UTF-8; null gives "". */
	public static String encode(String s) {
		return s == null ? "" : URLEncoder.encode(s, StandardCharsets.UTF_8);
	}
}
