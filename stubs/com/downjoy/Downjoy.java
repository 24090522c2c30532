// Stand-in for the Downjoy SDK (sign-in and billing), which no registry serves. It shows no
// dialog: login at once gives this device's member id and a fresh token; payment answers unpaid
// (onPaymentError) unless a test's own call to setPaymentSucceeds(true) says the user paid.
package com.downjoy;

import android.content.Context;
import android.os.Bundle;

import java.util.Random;
import java.util.UUID;

public class Downjoy {
	public static final int PAYMENT_NOT_DONE = 1001;
	private static boolean paymentSucceeds = false;

	private final String memberId = String.valueOf(100000 + new Random().nextInt(900000));
	public volatile boolean loggedIn, iconShown, paused, destroyed;

	private Downjoy() {
	}

	public static Downjoy getInstance(Context context, String merchantId, String appId, String serverSeqNum, String appKey) {
		return new Downjoy();
	}

	/** For tests only: whether the next payments succeed. */
	public static void setPaymentSucceeds(boolean succeeds) {
		paymentSucceeds = succeeds;
	}

	public void openLoginDialog(Context context, CallbackListener listener) {
		loggedIn = true;
		Bundle value = new Bundle();
		value.putString("dj_mid", memberId);
		value.putString("dj_token", UUID.randomUUID().toString());
		listener.onLoginSuccess(value);
	}

	public void logout(Context context, CallbackListener listener) {
		if (!loggedIn) {
			listener.onLogoutError(new DownjoyError(1002, "未登录"));
			return;
		}
		loggedIn = false;
		listener.onLogoutSuccess();
	}

	public void openPaymentDialog(Context context, float amount, String productName, String customInfo, CallbackListener listener) {
		String orderNo = UUID.randomUUID().toString();
		if (paymentSucceeds) {
			listener.onPaymentSuccess(orderNo);
		} else {
			listener.onPaymentError(new DownjoyError(PAYMENT_NOT_DONE, "支付未完成"), orderNo);
		}
	}

	public void showDownjoyIconAfterLogined(boolean show) {
		iconShown = show;
	}

	public void pause() {
		paused = true;
	}

	public void resume(Context context) {
		paused = false;
	}

	public void destroy() {
		destroyed = true;
	}
}
