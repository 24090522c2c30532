/*
 * my_logout answers 0 when done, or -1 with a reason.
 */
package com.nornetia.gameplus.callback;

import java.util.Map;

public interface LogoutCallback {
	void callback(int code, String msg, Map<String, String> data);
}
