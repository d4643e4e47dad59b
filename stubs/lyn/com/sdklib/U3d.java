/*
 * Stand-in for the game engine (U3d) that receives SdkManager.SdkToU3d messages. It keeps each
 * message as "code method msg" so that the host can read what reached the game.
 */
package lyn.com.sdklib;

import java.util.ArrayList;
import java.util.List;

public class U3d {
	public static final List<String> received = new ArrayList<String>();

	static void receive(int code, String method, String msg) {
		received.add(code + " " + method + " " + msg);
	}
}
