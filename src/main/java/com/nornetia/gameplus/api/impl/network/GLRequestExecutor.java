/*
 * Runs each GLPostRequest on a pool thread. post writes the form body with the sign header, reads
 * the reply and flattens its top-level JSON into strings. doAsync then calls onSuccess only when
 * "code" reads "0". A connect error, a timeout, a non-200 status or an unparsable body each end in
 * onFailure(null).
 */
package com.nornetia.gameplus.api.impl.network;

import com.nornetia.gameplus.log.LogDebugger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class GLRequestExecutor {
	/**
	 * The connect and read limits apply separately.
	 */
	private static final int TIMEOUT_MS = 15000;
	private static final ExecutorService WORKERS = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "GLRequestExecutor");
		// Daemon threads don't keep the process alive while a request hangs.
		t.setDaemon(true);
		return t;
	});

	/** Sends the request off the calling thread; the sign goes in the "sign" header. */
	public static void doAsync(final GLPostRequest request) {
		WORKERS.execute(() -> {
			Map<String, String> map = post(request);
			// The code is compared as text: {"code":0} becomes "0" and succeeds, while {"code":3}
			// fails with the map.
			if (map != null && "0".equals(map.get("code"))) {
				request.onSuccess(map);
			} else {
				request.onFailure(map);
			}
		});
	}

	/** The answer's fields as strings, or null when no JSON answer came. */
	private static Map<String, String> post(GLPostRequest request) {
		LogDebugger.println("POST " + request.url);
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(request.url).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setRequestProperty("sign", request.sign == null ? "" : request.sign);
			try (OutputStream out = conn.getOutputStream()) {
				out.write((request.postData == null ? "" : request.postData).getBytes(StandardCharsets.UTF_8));
			}
			// The body of a non-200 reply is never read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				LogDebugger.println("HTTP " + conn.getResponseCode() + " from " + request.url);
				return null;
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream()) {
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) != -1;) {
					body.write(buffer, 0, n);
				}
			}
			// The body is decoded as UTF-8 whatever charset the reply declares.
			JSONObject json = new JSONObject(body.toString("UTF-8"));
			Map<String, String> map = new HashMap<String, String>();
			for (Iterator<String> keys = json.keys(); keys.hasNext();) {
				String key = keys.next();
				// JSON nulls are left out, so get returns null for them; nested objects keep their
				// JSON text, as "data" does.
				if (!json.isNull(key)) {
					map.put(key, json.get(key).toString());
				}
			}
			return map;
		} catch (Exception e) {
			LogDebugger.println("POST " + request.url + " failed: " + e);
			return null;
		}
	}
}
