package com.nornetia.gameplus.callback;

import java.util.Map;

/**
 * Answer of the handshake: the server's answer map, or null when no answer came.
 */
public interface my_handshakeCallback {
	void callback(Map<?, ?> data);
}
