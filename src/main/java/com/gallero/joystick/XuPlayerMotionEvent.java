/*
 * Records a motion event's device id together with an action code the caller chooses; both spare
 * fields start at zero.
 */
package com.gallero.joystick;

import android.view.MotionEvent;

public class XuPlayerMotionEvent {

	public int deviceId;
	public int action;
	public int spareValueB;
	public int spareValueC;

	public XuPlayerMotionEvent(MotionEvent motionEvent, int action) {
		this.deviceId = motionEvent.getDeviceId();
		this.action = action;
	}

}
