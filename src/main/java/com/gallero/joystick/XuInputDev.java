package com.gallero.joystick;

import android.view.InputDevice;

import java.util.Vector;

/**
 * Holds a device list and the XuGamepad built from it. The serial starts at 0 and the device starts
 * unselected.
 */
public class XuInputDev {
	private final String tag = "XuInputDev";
	public Vector<InputDevice> devices;
	public XuGamepad gamepad;
	public int serial = 0;
	public boolean selected = false;

	public XuInputDev(Vector<InputDevice> devices) {
		this.devices = devices;
		this.gamepad = new XuGamepad(devices);
	}

	public boolean isSameGamepad(XuInputDev other) {
		return gamepad.matches(other.gamepad);
	}
}
