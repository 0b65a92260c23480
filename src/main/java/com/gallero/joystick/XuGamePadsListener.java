/*
 * Receives the rebuilt gamepad list at the end of each refresh.
 */
package com.gallero.joystick;

import java.util.ArrayList;

public interface XuGamePadsListener {
	void onGamePadsChange(ArrayList<XuGamepad> data);
}
