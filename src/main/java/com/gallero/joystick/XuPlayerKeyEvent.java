/*
 * Holds a key press's device id and key code, plus an optional device, the raw event and a spare
 * value.
 */
package com.gallero.joystick;

import android.view.InputDevice;
import android.view.KeyEvent;

public class XuPlayerKeyEvent{
	
	public int deviceId;
	public int keyCode;
	public InputDevice device;
	public KeyEvent keyEvent;
	public int spareValue;
	
	/**
	 * Takes the key code from the caller and leaves device and keyEvent null.
	 */
	public XuPlayerKeyEvent(int keyCode, KeyEvent keyEvent){
		this.deviceId = keyEvent.getDeviceId();
		this.keyCode = keyCode;
	}
	
	public XuPlayerKeyEvent(KeyEvent keyEvent){
		this.device = keyEvent.getDevice();
		this.deviceId = keyEvent.getDeviceId();
		this.keyCode = keyEvent.getKeyCode();
		this.keyEvent = keyEvent;
	}
}
