/*
 * Twelve gamepad button kinds: face buttons, select, start, shoulders, stick clicks.
 */
package com.gallero.joystick;

public enum XuKeyType
{
	A, B, X, Y, SELECT, START, L1, L2, R1, R2, LTHUMB, RTHUMB,
}
