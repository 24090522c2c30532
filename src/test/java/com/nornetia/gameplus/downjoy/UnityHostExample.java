package com.nornetia.gameplus.downjoy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.server.GamePlusServer;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: Unity, the host, is not here, so this does Unity's part under Robolectric. It calls
 * Unity3d as the game's C# would and prints each UnitySendMessage that comes back.
 * Run it with: mvn -B test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
	static final String RECEIVER = "GameRoot";

	@Test
	public void playAsUnity() throws Exception {
		GamePlusServer server = new GamePlusServer();
		Config.DOMAIN = server.getUrl();
		ShadowLog.stream = System.out;
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		int sent = UnityPlayer.messages.size();

		Unity3d.setLogEnable(act, true);
		Unity3d.init(act, "1001", "merchant-1", "app-1", "1", "app-key");
		Unity3d.login(act, RECEIVER);
		awaitMessage(++sent);
		Unity3d.pay(act, RECEIVER, "game-order-1", "area-1", "gold60", "level=3");
		awaitMessage(++sent);
		Unity3d.pay(act, RECEIVER, "game-order-2", "area-1", "no-such-product", "");
		awaitMessage(++sent);
		Unity3d.logout(act, RECEIVER);
		awaitMessage(++sent);
		Unity3d.pause(act);
		Unity3d.resume(act);
		shadowOf(Looper.getMainLooper()).idle();
		Unity3d.destroy();
	}

	/** Idles the main looper until UnityPlayer has received count messages; returns the last. */
	static String[] awaitMessage(int count) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (UnityPlayer.messages.size() < count) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no UnitySendMessage came");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return UnityPlayer.messages.get(count - 1);
	}
}
