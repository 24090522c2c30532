/*
 * Reports an app crash to a server and then passes it on to the handler that was the default
 * before this one. On an uncaught exception it logs the message, sends one report while a static
 * flag is unset, waits a second, then delegates. The report joins the exception message and stack
 * frames, adds device and version fields, signs the form string and posts it asynchronously. A
 * configuration switch can turn reporting off, but the flag is still set.
 */
package com.nornetia.gameplus.exception;

import android.content.Context;

import com.nornetia.gameplus.api.impl.network.GLPostRequest;
import com.nornetia.gameplus.api.impl.network.GLRequestExecutor;
import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.log.LogDebugger;
import com.nornetia.gameplus.network.RequestConstant;
import com.nornetia.gameplus.util.EncoderUtil;
import com.nornetia.gameplus.util.IMEIUtil;
import com.nornetia.gameplus.util.ManifestUtil;
import com.nornetia.gameplus.util.SignUtil;

import java.util.Map;

public class GamePlusExceptionHandler implements Thread.UncaughtExceptionHandler {

	private Thread.UncaughtExceptionHandler mDefaultHandler;// 系统默认的异常处理（默认情况下，系统会终止当前的异常程序）
	/**
	 * Static, so every instance shares it: once the first crash sets it, later crashes skip the
	 * report and go straight to the default handler.
	 */
	private static Boolean send = false;
	private Context act = null;

	public GamePlusExceptionHandler(Context act) {
		this.act = act;
		// Read at construction, so the handler that is default at that moment is the one each
		// exception is passed to afterwards.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();// 获取系统默认的UncaughtException处理器
	}

	// 当程序中有未被捕获的异常，系统将会自动调用#uncaughtException方法
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		LogDebugger.println("exception:" + ex.getMessage());
		synchronized (send) {
			if (!send) {
				send = true;
				sendCrashReport(ex);
			}
		}
		try {
			Thread.sleep(1000); // 留出时间发送异常报告
		} catch (InterruptedException e) {
		}
		mDefaultHandler.uncaughtException(thread, ex); // 执行默认的处理
	}

	private void sendCrashReport(Throwable ex) {
		if (!Assembly.sendReportWhenCrash) {
			return;
		}
		final StringBuffer exceptionStr = new StringBuffer();
		exceptionStr.append(ex.getMessage());
		StackTraceElement[] elements = ex.getStackTrace();
		for (int i = 0; i < elements.length; i++) {
			// Frames are appended with no separator, e.g. message "boom" then frame
			// "a.B.c(B.java:10)" gives "boomа.B.c(B.java:10)".
			exceptionStr.append(elements[i].toString());
			LogDebugger.println(elements[i].toString());
		}

		// Concatenating with "" turns a null id into the text "null".
		String deviceid = IMEIUtil.getDeviceIdAndroidId(act) + "";
		String system_type = "android";
		String sdk_version = "1.2.3.2";
		String game_version = ManifestUtil.getApkVersionName(act);
		String error_info = exceptionStr.toString();

		String postStr = "deviceid=" + EncoderUtil.encode(deviceid) + "&error_info=" + EncoderUtil.encode(error_info) + "&game_version="
				+ game_version + "&sdk_version=" + sdk_version + "&system_type=" + system_type;
		// The signature covers this exact string, so changing field order or encoding also changes
		// the sign.
		String sign = SignUtil.sign(postStr);

		GLRequestExecutor.doAsync(new GLPostRequest(RequestConstant.getExceptionReportUrl(), postStr, sign) {

			@Override
			protected void onSuccess(Map<?, ?> map) {
				LogDebugger.println("send exception message to server success.");
			}

			@Override
			protected void onFailure(Map<?, ?> map) {
				LogDebugger.println("send exception message to server failure.");

			}
		});
	}
}
