package com.nornetia.gameplus.api.impl.network;

import java.util.Map;

/**
 * A POST to the GamePlus server, run by GLRequestExecutor.doAsync. Both callbacks run on the
 * worker thread. The map holds the answer's fields as strings ("code", "message", "data", the
 * last a JSON string); onFailure gets null when no answer came, or the map when the code was not "0".
 */
public abstract class GLPostRequest {
	final String url;
	final String postData;
	final String sign;

	public GLPostRequest(String url, String postData, String sign) {
		this.url = url;
		this.postData = postData;
		this.sign = sign;
	}

	protected abstract void onSuccess(Map<?, ?> map);

	protected abstract void onFailure(Map<?, ?> map);
}
