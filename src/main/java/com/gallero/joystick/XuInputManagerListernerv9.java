/*
 * Tracks connected gamepads by polling instead of InputManager callbacks. It keeps the ids of
 * devices that pass isGamepadDevice and rescans them through the static InputDevice calls. start
 * rescans silently and starts a CountDownTimer. The timer's onFinish rescans with notification and
 * restarts the timer, so scans repeat about every two seconds until stop cancels it. A rescan
 * compares the new ids with the old ones and calls onDevicesChanged only when they differ and
 * notification is requested.
 */
package com.gallero.joystick;

import android.content.Context;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.InputDevice;
import android.view.MotionEvent;

import java.util.Vector;

public abstract class XuInputManagerListernerv9 extends
		XuBaseInputManagerListner
{
	private final String tag = "XuInputManagerListernerv9";
	private Vector<Integer> deviceIds;
	private CountDownTimer timer;

	public XuInputManagerListernerv9(Context context)
	{
		deviceIds = new Vector<Integer>();
		refreshDevices(false);

		// Polls the device list every two seconds
		timer = new CountDownTimer(2000, 500)
		{

			// The 500 ms ticks do nothing; all work happens in onFinish.
			@Override
			public void onTick(long millisUntilFinished)
			{

			}

			@Override
			public void onFinish()
			{
				refreshDevices(true);
				// Restarting from onFinish makes the one-shot timer repeat.
				timer.start();
			}
		};
	}

	@Override
	public void start()
	{
		// Rescans without notifying, so a difference found at start raises no onDevicesChanged.
		refreshDevices(false);
		timer.start();
	}

	@Override
	public void stop()
	{
		timer.cancel();
	}

	@SuppressWarnings("deprecation")
	@Override
	public Vector<InputDevice> getInputDevices()
	{
		synchronized (deviceIds)
		{
			// Builds a fresh vector on each call from the stored ids, dropping any id that no
			// longer resolves or no longer qualifies.
			Vector<InputDevice> devices = new Vector<InputDevice>();

			for (int i = 0; i < deviceIds.size(); ++i)
			{
				InputDevice device = InputDevice.getDevice(deviceIds.get(i));
				if (device != null && isGamepadDevice(device))
				{
					devices.add(device);
				}
			}

			return devices;
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean matchesDevice(int deviceId, String name)
	{
		synchronized (deviceIds)
		{
			// Looks the id up directly instead of searching the stored list, then requires the
			// current device name to equal the one given.
			InputDevice device = InputDevice.getDevice(deviceId);

			if (device != null && isGamepadDevice(device))
			{
				return device.getName().equals(name);
			}

			return false;
		}
	}

	@Override
	public boolean isGamepadDevice(InputDevice dev)
	{
		// Same checks as the InputManager listener, except that no virtual-device check is made.
		int index = dev.getName().toLowerCase().indexOf("qanba");
		if (index != -1)
		{
			return true;
		}

		if (dev.getName().equals("eventserver-Joystick")
				&& Build.MANUFACTURER.equals("Xiaomi"))
		{
			return false;
		}

		// Joystick, gamepad and keyboard source bits must all be set
		if ((InputDevice.SOURCE_JOYSTICK | InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_KEYBOARD) != (dev.getSources() & (InputDevice.SOURCE_JOYSTICK | InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_KEYBOARD)))
		{
			return false;
		}

		if (dev.getMotionRange(MotionEvent.AXIS_HAT_X) == null)
		{
			return false;
		}

		if (dev.getMotionRange(MotionEvent.AXIS_HAT_Y) == null)
		{
			return false;
		}

		boolean foundX = false;
		boolean foundY = false;

		for (InputDevice.MotionRange r : dev.getMotionRanges())
		{
			if (r.getAxis() == MotionEvent.AXIS_X && r.getMax() == 1.0f
					&& r.getMin() == -1.0f)
			{
				foundX = true;
			}
			else if (r.getAxis() == MotionEvent.AXIS_Y && r.getMax() == 1.0f
					&& r.getMin() == -1.0f)
			{
				foundY = true;
			}
		}

		if (!foundX || !foundY)
		{
			return false;
		}

		return true;
	}

	/**
	 * Order-insensitive comparison: sizes must match, and every id in a must appear in b with the
	 * same device name. For example [3,5] and [5,3] compare equal when both ids still resolve.
	 */
	private boolean deviceListsAreEqual(Vector<Integer> a, Vector<Integer> b)
	{
		if (a.size() != b.size())
		{
			return false;
		}

		for (int i = 0; i < a.size(); ++i)
		{
			int j;
			int idA = a.get(i);

			// Check if Id is in the other counted list

			boolean deviceExistsInB = false;

			for (j = 0; j < b.size(); ++j)
			{
				int idB = b.get(j);

				// An id that no longer resolves counts as missing, so a device gone since the last
				// scan makes the lists differ.
				if (idA == idB && InputDevice.getDevice(idB) != null)
				{
					if (InputDevice.getDevice(idA).getName()
							.equals(InputDevice.getDevice(idB).getName()))
					{
						deviceExistsInB = true;
						break;
					}
				}
			}

			if (!deviceExistsInB)
			{
				return false;
			}
		}

		return true;
	}

	@SuppressWarnings("deprecation")
	private void refreshDevices(boolean notify)
	{
		boolean changed = false;

		synchronized (deviceIds)
		{

			// The stored vector is replaced with a new one rather than changed in place.
			Vector<Integer> oldDevices = deviceIds;
			Vector<Integer> newDevices = new Vector<Integer>();

			int[] ids = InputDevice.getDeviceIds();

			for (int i = 0; i < ids.length; ++i)
			{
				InputDevice dev = InputDevice.getDevice(ids[i]);

				if (dev != null && isGamepadDevice(dev))
				{
					newDevices.add(ids[i]);
				}
			}

			if (!deviceListsAreEqual(newDevices, oldDevices))
			{
				changed = true;
			}
			deviceIds = newDevices;
		}

		// Notification runs after deviceIds has been replaced and the synchronized block has
		// exited.
		if (changed && notify)
		{
			onDevicesChanged();
		}
	}
}
