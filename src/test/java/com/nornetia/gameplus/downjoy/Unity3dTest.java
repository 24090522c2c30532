/*
 * Exercises the library end to end under Robolectric. Each test calls the Unity3d entry points, or
 * DownjoyApi directly, waits for the UnitySendMessage that answers, and checks its JSON and the
 * requests a loopback GamePlusServer recorded. setUp gives every test a fresh server and a fresh
 * init, and tearDown resets the static state the tests share. Answers arrive from worker threads,
 * so the helpers poll.
 */
package com.nornetia.gameplus.downjoy;

import static com.nornetia.gameplus.downjoy.UnityHostExample.RECEIVER;
import static com.nornetia.gameplus.downjoy.UnityHostExample.awaitMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.downjoy.Downjoy;
import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.exception.GamePlusExceptionHandler;
import com.nornetia.gameplus.log.LogDebugger;
import com.nornetia.gameplus.server.GamePlusServer;
import com.nornetia.gameplus.util.DESUtil;
import com.nornetia.gameplus.util.EncoderUtil;
import com.nornetia.gameplus.util.MD5Util;
import com.nornetia.gameplus.util.SignUtil;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Each job through Unity3d, or DownjoyApi where Unity3d has no call, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class Unity3dTest {
	/**
	 * Holds the exceptions that the default handler from setUp receives; crashing threads are
	 * joined before the list is read.
	 */
	private final List<Throwable> crashes = new ArrayList<Throwable>();
	private GamePlusServer server;
	private Activity act;

	@Before
	public void setUp() throws Exception {
		server = new GamePlusServer();
		// Set before init so that every request built afterwards reaches this test's server.
		Config.DOMAIN = server.getUrl();
		// messages is static, so entries left by earlier tests are dropped.
		UnityPlayer.messages.clear();
		// Android always has a default handler; the crash reporter hands on to it
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> crashes.add(ex));
		act = Robolectric.buildActivity(Activity.class).setup().get();
		Unity3d.init(act, "1001", "merchant-1", "app-1", "1", "app-key");
	}

	@After
	public void tearDown() {
		if (DownjoyApi.downjoy != null) {
			Unity3d.destroy();
		}
		// The switch is static, so it is reset lest later tests see paid payments.
		Downjoy.setPaymentSucceeds(false);
		server.stop();
	}

	private JSONObject login() throws Exception {
		// Counting first makes awaitMessage wait for exactly one new message: with 3 already sent,
		// it waits for the 4th.
		int sent = UnityPlayer.messages.size();
		Unity3d.login(act, RECEIVER);
		String[] message = awaitMessage(sent + 1);
		assertEquals(RECEIVER, message[0]);
		assertEquals(Unity3dWrapper.LOGIN_CALLBACK, message[1]);
		return new JSONObject(message[2]);
	}

	private JSONObject pay(String gameOrder, String productId) throws Exception {
		int sent = UnityPlayer.messages.size();
		Unity3d.pay(act, RECEIVER, gameOrder, "area-1", productId, "level=3");
		String[] message = awaitMessage(sent + 1);
		assertEquals(Unity3dWrapper.PAY_CALLBACK, message[1]);
		return new JSONObject(message[2]);
	}

	private String[] lastRequest(String path) {
		String[] found = null;
		for (String[] request : server.requests) {
			// Matching is by prefix against path plus query, so /v1/downjoypay/order also matches
			// a later /v1/downjoypay/order/status request.
			if (request[0].startsWith(path)) {
				found = request;
			}
		}
		return found;
	}

	/** Waits up to ten seconds for a request to this path; returns the last one, or null. */
	private String[] awaitRequest(String path) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (lastRequest(path) == null && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		return lastRequest(path);
	}

	@Test
	public void logSwitchTurnsLoggingOnAndOff() {
		Unity3d.setLogEnable(act, false);
		LogDebugger.println("hidden");
		Unity3d.setLogEnable(act, true);
		LogDebugger.println("shown");
		Unity3d.setLogEnable(act, false);
		// Only the message sent while logging was on reached Log.d.
		assertEquals(1, ShadowLog.getLogsForTag(LogDebugger.TAG).size());
		assertEquals("shown", ShadowLog.getLogsForTag(LogDebugger.TAG).get(0).msg);
	}

	@Test
	public void releaseEnvironmentChoosesTheServer() {
		DownjoyApi.setReleaseEnvironment(false);
		assertEquals(Config.TEST_DOMAIN, Config.DOMAIN);
		DownjoyApi.setReleaseEnvironment(true);
		assertEquals(Config.RELEASE_DOMAIN, Config.DOMAIN);
	}

	@Test
	public void initRunsOnceUntilDestroy() {
		Downjoy first = DownjoyApi.downjoy;
		assertNotNull(first);
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof GamePlusExceptionHandler);
		// A second init while initialised keeps the same Downjoy instance.
		Unity3d.init(act, "1001", "merchant-1", "app-1", "1", "app-key");
		assertSame(first, DownjoyApi.downjoy);

		Unity3d.destroy();
		assertTrue(first.destroyed);
		assertNull(DownjoyApi.downjoy);
		Unity3d.init(act, "1001", "merchant-1", "app-1", "1", "app-key");
		assertNotSame(first, DownjoyApi.downjoy);
	}

	@Test
	public void loginSendsTheUserAndTicketTheServerIssued() throws Exception {
		JSONObject answer = login();
		assertEquals(0, answer.getInt("code"));
		JSONObject data = answer.getJSONObject("data");
		assertTrue(data.getString("userid").matches("dj\\d+"));
		assertFalse(data.getString("ticket").isEmpty());

		String[] request = lastRequest("/v1/account/downjoy/user");
		// The server makes the user id "dj" plus the mid, so substring(2) recovers the mid:
		// "dj123456" gives 123456.
		assertTrue(request[0].contains("&mid=" + data.getString("userid").substring(2) + "&appid=app-1&cipher="));
		String deviceData = "deviceid=" + GamePlus.getDeviceId(act);
		// The cipher is 3DES of "deviceid=<id>" in Base64, URL-encoded because Base64 can hold
		// '+', '/' and '='.
		assertTrue(request[0].endsWith("&cipher=" + EncoderUtil.encode(DESUtil.des3encrypt(deviceData, Config.RANDOM_KEY))));
		// The sign header covers the plain device data, not the posted body.
		assertEquals(SignUtil.sign(deviceData), request[2]);
	}

	@Test
	public void loginWithoutServerFailsWithTimeoutMessage() throws Exception {
		// With nothing listening the login request fails, so the timeout message comes back both
		// in the JSON and as a toast.
		server.stop();
		JSONObject answer = login();
		assertEquals(-1, answer.getInt("code"));
		assertEquals("网络超时，请稍候再试。", answer.getString("message"));
		assertEquals("", answer.getString("data"));
		assertEquals("网络超时，请稍候再试。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void payEndsUnpaidWithDownjoysErrorAndSignsTheOrder() throws Exception {
		// A login comes first because the server refuses orders whose userid holds no ticket.
		String userid = login().getJSONObject("data").getString("userid");
		JSONObject answer = pay("game-order-1", "gold60");
		assertEquals(-1, answer.getInt("code"));
		// Downjoy's error message is followed by its code in parentheses.
		assertEquals("支付未完成(" + Downjoy.PAYMENT_NOT_DONE + ")", answer.getString("message"));
		assertEquals(userid, answer.getJSONObject("data").getString("userid"));
		assertEquals("game-order-1", answer.getJSONObject("data").getString("orderid"));

		String[] order = lastRequest("/v1/downjoypay/order");
		// ext goes out unencoded, and the server splits each pair at the first '=', so it still
		// reads level=3.
		assertEquals("areaid=area-1&productid=gold60&userid=" + userid + "&gameorder=game-order-1&deviceid=&simid=&ext=level=3", order[1]);
		// The pay key, then the fields sorted by name as name=value joined by '&', then the key
		// again; the text is lower-cased, hashed, and the hex upper-cased.
		String signed = ("YOUR_PAY_SIGN_KEY" + "areaid=area-1&deviceid=null&ext=level=3&gameorder=game-order-1&productid=gold60&simid=&userid="
				+ userid + "YOUR_PAY_SIGN_KEY").toLowerCase();
		assertEquals(MD5Util.md5(signed).toUpperCase(), order[2]);
	}

	@Test
	public void paidPaymentIsCheckedWithTheServer() throws Exception {
		login();
		Downjoy.setPaymentSucceeds(true);
		JSONObject answer = pay("game-order-1", "gold60");
		// Downjoy reports paid, but the server has not marked game-order-1 paid, so the code is
		// -3.
		assertEquals(-3, answer.getInt("code"));
		assertEquals("支付暂未成功。", answer.getString("message"));
		assertNull(ShadowToast.getLatestToast());

		// Marked before pay so that the status check finds it paid.
		server.markPaid("game-order-2");
		answer = pay("game-order-2", "gold60");
		assertEquals(0, answer.getInt("code"));
		assertEquals("支付成功。", answer.getString("message"));
		assertEquals("game-order-2", answer.getJSONObject("data").getString("orderid"));
	}

	@Test
	public void payForAnUnknownProductGivesTheServersMessage() throws Exception {
		login();
		JSONObject answer = pay("game-order-1", "no-such-product");
		assertEquals(-1, answer.getInt("code"));
		// The server's refusal message is passed through unchanged.
		assertEquals("商品不存在", answer.getString("message"));
		assertEquals("", answer.getString("data"));
	}

	@Test
	public void logoutAnswersAndEndsTheTicket() throws Exception {
		String ticket = login().getJSONObject("data").getString("ticket");
		int sent = UnityPlayer.messages.size();
		Unity3d.logout(act, RECEIVER);
		String[] message = awaitMessage(sent + 1);
		assertEquals(Unity3dWrapper.LOGOUT_CALLBACK, message[1]);
		assertEquals(0, new JSONObject(message[2]).getInt("code"));
		assertFalse(DownjoyApi.downjoy.loggedIn);
		// Polled rather than read at once, since the logout request may land after the message.
		// URLEncoder leaves a UUID's hex digits and '-' as they are, so the encoded ticket equals
		// the raw one.
		assertTrue(awaitRequest("/v1/account/logout")[1].endsWith("&ticket=" + ticket));
	}

	@Test
	public void pauseResumeAndIconReachDownjoy() {
		Unity3d.pause(act);
		assertTrue(DownjoyApi.downjoy.paused);
		Unity3d.resume(act);
		assertFalse(DownjoyApi.downjoy.paused);
		DownjoyApi.my_showDownjoyIconAfterLogined(true);
		assertTrue(DownjoyApi.downjoy.iconShown);
	}

	@Test
	public void crashIsReportedOnceAndHandedOn() throws Exception {
		// Two crashes, each on its own thread; join makes sure the handler has run before
		// counting.
		for (int i = 0; i < 2; i++) {
			Thread crashing = new Thread(() -> {
				throw new IllegalStateException("boom");
			});
			crashing.start();
			crashing.join();
		}
		// Both reach the handler from setUp, yet only one report is sent.
		assertEquals(2, crashes.size());
		// Reports are posted asynchronously, so this waits for the first; exact path matching then
		// counts them.
		awaitRequest("/v1/exception/report");
		int reports = 0;
		for (String[] request : server.requests) {
			if (request[0].equals("/v1/exception/report")) {
				reports++;
				assertTrue(request[1].contains("&error_info=boom"));
				assertEquals(SignUtil.sign(request[1]), request[2]);
			}
		}
		assertEquals(1, reports);
	}
}
