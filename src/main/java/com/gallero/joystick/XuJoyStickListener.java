/*
 * Callback interface reporting how many gamepads are now connected.
 */
package com.gallero.joystick;

public interface XuJoyStickListener
{
	public void onPadCountChanged(int count);
}
