/*
 * Form-encodes request values as UTF-8: a space becomes '+', '&' becomes %26, and null becomes
 * empty.
 */
package com.nornetia.gameplus.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class EncoderUtil {
	/** URL-encodes in UTF-8; null gives "". */
	public static String encode(String s) {
		try {
			return s == null ? "" : URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
