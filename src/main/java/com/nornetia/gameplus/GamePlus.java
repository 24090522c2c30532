/*
 * Keeps SDK settings and the current login in statics and sends signed form POSTs to Config.DOMAIN
 * through GLRequestExecutor, whose callbacks run on a worker thread. my_handshake posts the gameId
 * and marketCode stored earlier, so set them first or they go out empty. setLoginInfo stores the
 * login that my_logout takes and clears.
 */
package com.nornetia.gameplus;

import android.app.Activity;

import com.nornetia.gameplus.api.impl.network.GLPostRequest;
import com.nornetia.gameplus.api.impl.network.GLRequestExecutor;
import com.nornetia.gameplus.callback.LogoutCallback;
import com.nornetia.gameplus.callback.my_handshakeCallback;
import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.exception.GamePlusExceptionHandler;
import com.nornetia.gameplus.log.LogDebugger;
import com.nornetia.gameplus.model.LoginInfoModel;
import com.nornetia.gameplus.util.EncoderUtil;
import com.nornetia.gameplus.util.IMEIUtil;
import com.nornetia.gameplus.util.SignUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The GamePlus side of the SDK: settings, the handshake with the server and the login state.
 */
public class GamePlus {
	private static String marketCode;
	private static String gameId;
	/**
	 * volatile so that a login set on one thread is seen by my_logout on another.
	 */
	private static volatile LoginInfoModel loginInfo;

	public static void setLogEnabled(boolean isLogEnabled) {
		Assembly.showDebugLog = isLogEnabled;
	}

	public static void setReleaseEnvironment(boolean isRelease) {
		Config.DOMAIN = isRelease ? Config.RELEASE_DOMAIN : Config.TEST_DOMAIN;
	}

	public static void setMarketCode(String code) {
		marketCode = code;
	}

	/** Keeps the game id and installs the crash reporter as the default handler, once per process. */
	public static void my_initGame(Activity act, String _gameId) {
		gameId = _gameId;
		// A repeated call keeps the installed reporter instead of wrapping it again.
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof GamePlusExceptionHandler)) {
			Thread.setDefaultUncaughtExceptionHandler(new GamePlusExceptionHandler(act.getApplicationContext()));
		}
	}

	/** Tells the server who is starting; the callback gets the answer map, or null without one. */
	public static void my_handshake(Activity act, final my_handshakeCallback callback) {
		// The sign is computed over this exact string, so the body and the sign must stay
		// identical.
		String postStr = "gameid=" + EncoderUtil.encode(gameId) + "&marketcode=" + EncoderUtil.encode(marketCode)
				+ "&deviceid=" + EncoderUtil.encode(getDeviceId(act));
		GLRequestExecutor.doAsync(new GLPostRequest(Config.DOMAIN + "/v1/handshake", postStr, SignUtil.sign(postStr)) {
			@Override
			protected void onSuccess(Map<?, ?> map) {
				// Both branches pass the map on: a failure gives another code, or null when no
				// answer came.
				callback.callback(map);
			}

			@Override
			protected void onFailure(Map<?, ?> map) {
				callback.callback(map);
			}
		});
	}

	public static String getDeviceId(Activity act) {
		// Concatenating "" turns a null ANDROID_ID into the text "null".
		return IMEIUtil.getDeviceIdAndroidId(act) + "";
	}

	public static void setLoginInfo(Activity act, LoginInfoModel info) {
		// info must be non-null: this line dereferences it even with logging off.
		LogDebugger.println("GamePlus.setLoginInfo() -> userid=" + info.getUserid());
		loginInfo = info;
	}

	/** Ends the login on the server; the callback runs on a worker thread. */
	public static void my_logout(Activity act, final LogoutCallback callback) {
		final LoginInfoModel info = loginInfo;
		// Cleared before the request, so the local login ends even when the server refuses or
		// can't be reached, and a second call takes the branch below.
		loginInfo = null;
		if (info == null) {
			// This answer runs on the calling thread, not on a worker.
			callback.callback(-1, "not logged in", new HashMap<String, String>());
			return;
		}
		String postStr = "userid=" + EncoderUtil.encode(info.getUserid()) + "&ticket=" + EncoderUtil.encode(info.getTicket());
		GLRequestExecutor.doAsync(new GLPostRequest(Config.DOMAIN + "/v1/account/logout", postStr, SignUtil.sign(postStr)) {
			@Override
			protected void onSuccess(Map<?, ?> map) {
				callback.callback(0, "", new HashMap<String, String>());
			}

			@Override
			protected void onFailure(Map<?, ?> map) {
				Object msg = map == null ? null : map.get("message");
				callback.callback(-1, msg == null ? "no answer" : msg.toString(), new HashMap<String, String>());
			}
		});
	}
}
