/*
 * Tracks connected gamepads through the platform InputManager. A device list is rebuilt by
 * scanning every input device id and keeping those that pass isGamepadDevice. start registers for
 * device callbacks and rescans; stop unregisters. When an added device qualifies, or a removed id
 * was in the list, the list is rebuilt under its lock. onDevicesChanged is then called after the
 * lock is released.
 */
package com.gallero.joystick;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.input.InputManager;
import android.os.Build;
import android.view.InputDevice;
import android.view.MotionEvent;

import java.util.Vector;

@SuppressLint("NewApi")
public abstract class XuInputManagerListenerv16 extends XuBaseInputManagerListner implements
		InputManager.InputDeviceListener {

	private final String tag = "XuInputManagerListenerv16";

	private InputManager inputManager;
	private Vector<InputDevice> devices;

	public XuInputManagerListenerv16(Context context) {
		inputManager = (InputManager) context
				.getSystemService(Context.INPUT_SERVICE);
		devices = new Vector<InputDevice>();

		refreshDevices();
	}

	@Override
	public void start() {
		// A null handler means callbacks arrive on the calling thread's looper.
		inputManager.registerInputDeviceListener(this, null);
		// Rescans so that devices attached while no listener was registered are picked up.
		refreshDevices();
	}

	@Override
	public void stop() {
		inputManager.unregisterInputDeviceListener(this);
	}

	@Override
	public Vector<InputDevice> getInputDevices() {
		// Returns the live vector, not a copy; later refreshes clear and refill it.
		return devices;
	}

	@Override
	public boolean matchesDevice(int deviceId, String name) {
		// Both the id and the exact name must agree; an id whose device name differs does not
		// match.
		synchronized (devices) {
			for (int i = 0; i < devices.size(); ++i) {
				if (devices.get(i).getId() == deviceId)
					if (devices.get(i).getName().equals(name))
						return true;
			}
		}

		return false;
	}

	public int getDeviceCount() {
		return devices.size();
	}

	@Override
	public boolean isGamepadDevice(InputDevice dev) {

		// A name containing this vendor string, in any letter case, qualifies at once and skips
		// every check below.
		int index = dev.getName().toLowerCase().indexOf("qanba");
		if (index != -1) {
			return true;
		}

		// This named joystick is rejected on devices reporting this manufacturer.
		if (dev.getName().equals("eventserver-Joystick")
				&& Build.MANUFACTURER.equals("Xiaomi")) {
			return false;
		}

		/* Joystick, gamepad and keyboard source bits must all be set */
		if ((InputDevice.SOURCE_JOYSTICK | InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_KEYBOARD) != (dev.getSources() & (InputDevice.SOURCE_JOYSTICK | InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_KEYBOARD))) {
			return false;
		}

		if (dev.isVirtual()) {
			return false;
		}

		// Both hat axes must be reported, or the device is rejected.
		if (dev.getMotionRange(MotionEvent.AXIS_HAT_X) == null) {
			return false;
		}

		if (dev.getMotionRange(MotionEvent.AXIS_HAT_Y) == null) {
			return false;
		}

		boolean foundX = false;
		boolean foundY = false;

		// X and Y must each span exactly -1 to 1; any other range leaves the flag false.
		for (InputDevice.MotionRange r : dev.getMotionRanges()) {
			if (r.getAxis() == MotionEvent.AXIS_X && r.getMax() == 1.0f
					&& r.getMin() == -1.0f) {
				foundX = true;
			}
			else if (r.getAxis() == MotionEvent.AXIS_Y && r.getMax() == 1.0f
					&& r.getMin() == -1.0f) {
				foundY = true;
			}
		}

		if (!foundX || !foundY) {
			return false;
		}

		return true;
	}

	/**
	 * Clears and refills from every current device id, so the list follows the order the input
	 * manager returns ids in.
	 */
	private void refreshDevices() {
		devices.clear();

		int[] ids = inputManager.getInputDeviceIds();

		for (int i = 0; i < ids.length; ++i) {

			InputDevice device = inputManager.getInputDevice(ids[i]);

			if (device != null && isGamepadDevice(device)) {
				devices.add(device);
			}
		}
	}

	@Override
	public void onInputDeviceAdded(int id) {
		// A qualifying added device triggers a full rescan rather than a single append.
		boolean notify = false;

		synchronized (devices) {
			InputDevice device = inputManager.getInputDevice(id);

			if (device != null && isGamepadDevice(device)) {
				notify = true;
				refreshDevices();
			}
		}

		if (notify) {
			onDevicesChanged();
		}
	}

	/**
	 * Change callbacks are ignored; the list updates only on add or remove.
	 */
	@Override
	public void onInputDeviceChanged(int id) {

	}

	@Override
	public void onInputDeviceRemoved(int id) {
		boolean notify = false;

		synchronized (devices) {
			// Only ids already in the list cause a rescan, so removing a device that never
			// qualified sends no notification.
			int index = -1;

			for (int i = 0; i < devices.size(); ++i) {
				if (id == devices.get(i).getId()) {
					index = i;
					break;
				}
			}

			if (index != -1) {
				notify = true;
				refreshDevices();
			}
		}

		if (notify) {
			onDevicesChanged();
		}
	}
}
