/*
 * Callback contract that receives raw key-down, key-up and motion events.
 */
package com.gallero.callback;

import android.view.KeyEvent;
import android.view.MotionEvent;

public interface XuEventCallBack {
	void onKeyDown(int keyCode, KeyEvent event);
	void onKeyUp(int keyCode, KeyEvent event);
	void onMotionEvent(MotionEvent event);
}
