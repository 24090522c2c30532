// Stand-in for the Unity engine's UnityPlayer, which is not here: it keeps and prints each message
// that the library sends to a Unity object.
package com.unity3d.player;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {
	/** Each message as {object, method, argument}, oldest first. */
	public static final List<String[]> messages = new CopyOnWriteArrayList<String[]>();

	public static void UnitySendMessage(String object, String method, String argument) {
		messages.add(new String[] { object, method, argument });
		System.out.println("UnitySendMessage(" + object + ", " + method + ", " + argument + ")");
	}
}
