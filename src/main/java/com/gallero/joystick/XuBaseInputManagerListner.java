/*
 * Abstract base for input-device watchers: start and stop watching, report device changes, list
 * devices, and test for gamepads or name matches.
 */
package com.gallero.joystick;

import android.view.InputDevice;

import java.util.Vector;

public abstract class XuBaseInputManagerListner {
	public abstract void onDevicesChanged();
	public abstract void stop();
	public abstract void start();
	public abstract Vector<InputDevice> getInputDevices();
	public abstract boolean isGamepadDevice(InputDevice inPutDev);
	public abstract boolean matchesDevice(int deviceId, String InputDeviceName);
}
