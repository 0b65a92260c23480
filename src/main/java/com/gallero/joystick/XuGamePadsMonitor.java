/*
 * Groups Android input devices into logical gamepads, matches them against saved configurations
 * and translates their key and motion events. The constructor picks an API-specific input listener
 * whose device-change callback rebuilds the gamepad list. start() must run before any event is
 * mapped: it creates the list, starts the listener, loads the saved gamepads and runs the first
 * refresh. Each refresh clears the saved entries' active flags, merges related devices, numbers
 * identical pads, creates gamepads and notifies the listener. The handle methods write the owning
 * pad's index into the event.
 */
package com.gallero.joystick;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.gallero.util.XuDebug;

import java.util.ArrayList;
import java.util.Vector;

public class XuGamePadsMonitor extends ContextWrapper {

	private final String tag = "XuGamePadsMonitor";
	private XuGamePadsListener listener;
	private ArrayList<XuGamepad> gamepads;
	/**
	 * Saved configurations, reloaded on each start, whose active flags record which entries one
	 * refresh has already claimed.
	 */
	private ArrayList<XuGamepad> savedGamepads;
	private XuBaseInputManagerListner inputListener;

	public XuGamePadsMonitor(Context base, XuGamePadsListener listener) {
		super(base);
		this.listener = listener;
		init();

	}

	public void stop() {
		inputListener.stop();
	}

	/**
	 * Until this runs, gamepads stays null and every lookup reports that no pad owns the device.
	 */
	public void start() {
		gamepads = new ArrayList<XuGamepad>();
		inputListener.start();
		savedGamepads = new XuSaxGamePadParser(this).loadGamepads();

		refreshGamepads();
	}

	private void init() {
		createInputManagerListener();
	}

	public ArrayList<XuGamepad> getGamepads() {
		return gamepads;
	}

	public int getGamepadCount() {
		if (gamepads == null) {
			return 0;
		} else {
			return gamepads.size();
		}
	}

	/**
	 * Writes the owning pad's index into spareValue, or -1 if there is none, and returns true only
	 * when the pad remaps the key code. A matching pad that leaves the code unchanged still sets
	 * the index but returns false. The first matching pad wins.
	 */
	public boolean handleKeyEvent(XuPlayerKeyEvent keyEvent) {
		keyEvent.spareValue = -1;
		if (gamepads == null || gamepads.size() == 0) {
			return false;
		}
		for (int i = 0; i < gamepads.size(); i++) {
			if (gamepads.get(i).hasDeviceId(keyEvent.deviceId)) {
				keyEvent.spareValue = i;
				int pressedKeyCode = keyEvent.keyCode;
				int newKey = gamepads.get(i).translateKeyCode(pressedKeyCode);

				if (newKey == pressedKeyCode) {
					return false;
				}
				keyEvent.keyCode = newKey;
				return true;
			}
		}
		return false;
	}

	/**
	 * Follows the key-event pattern: the index goes to spareValueB and the mapped code from
	 * findM2KeyCode goes to spareValueC, where -1 means no mapping and gives a false return.
	 */
	public boolean handleMotionEvent(XuPlayerMotionEvent motionEvent) {
		motionEvent.spareValueB = -1;
		if (gamepads == null || gamepads.size() == 0) {
			return false;
		}
		for (int i = 0; i < gamepads.size(); i++) {
			if (gamepads.get(i).hasDeviceId(motionEvent.deviceId)) {
				motionEvent.spareValueB = i;

				int newKey = gamepads.get(i).findM2KeyCode(motionEvent.action);
				if (newKey == -1) {
					return false;
				}
				motionEvent.spareValueC = newKey;
				return true;
			}
		}
		return false;
	}

	/**
	 * The loop has no break, so when several pads claim the device the last index is returned,
	 * unlike getGamepadIndexForDevice, which returns the first.
	 */
	public int getGamepadIndexForEvent(MotionEvent event) {
		if (gamepads == null || gamepads.size() == 0) {
			return -1;
		}
		int gamepadIndex = -1;
		for (int i = 0; i < gamepads.size(); i++) {
			if (gamepads.get(i).hasDeviceId(event.getDeviceId())) {
				gamepadIndex = i;
			}
		}
		return gamepadIndex;
	}

	public int getGamepadIndexForDevice(int deviceId) {
		if (gamepads == null || gamepads.size() == 0) {
			return -1;
		}
		for (int i = 0; i < gamepads.size(); i++) {
			if (gamepads.get(i).hasDeviceId(deviceId)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The first inactive saved match whose serial equals dev.serial is copied and marked active,
	 * so an identical second pad cannot claim it. If saved entries match but none is free, a new
	 * gamepad takes that serial. With no match, no serial is set here.
	 */
	private XuGamepad createGamepad(XuInputDev dev) {
		XuGamepad gamepad;
		Vector<Integer> list = new Vector<Integer>();

		if (savedGamepads != null) {
			for (int i = 0; i < savedGamepads.size(); i++) {
				if (savedGamepads.get(i).matchesDevices(dev.devices)) {
					list.add(i);
				}
			}
			if (list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					gamepad = savedGamepads.get(list.get(i));

					if (!gamepad.isActive() && gamepad.getSerial() == dev.serial) {
						XuGamepad g = new XuGamepad(gamepad, dev.devices);
						g.setSerial(gamepad.getSerial());
						gamepad.setActive(true);
						XuDebug.logInfo(tag, "1serial: " + g.getSerial());
						return g;
					}
				}
				gamepad = new XuGamepad(dev.devices);
				gamepad.setSerial(dev.serial);

				return gamepad;

			}

		}

		gamepad = new XuGamepad(dev.devices);

		return gamepad;
	}

	private void refreshGamepads() {
		if (gamepads == null) {
			gamepads = new ArrayList<XuGamepad>();
		} else {
			gamepads.clear();
		}

		// Clearing the active flags lets createGamepad claim each saved entry afresh during this
		// refresh.
		if (savedGamepads != null) {
			for (XuGamepad gamepad : savedGamepads) {
				gamepad.setActive(false);
			}
		}

		Vector<InputDevice> devices = inputListener.getInputDevices();
		Vector<XuInputDev> newDevices = new Vector<XuInputDev>();
		Vector<Integer> excluded = new Vector<Integer>();

		InputDevice dev;
		// Each device not already absorbed starts a group, and later devices that isSameDevice
		// accepts join that group and are excluded. Two entries with the same name and descriptor
		// but different sources, plus one other device, give two groups.
		for (int i = 0; i < devices.size(); i++) {
			boolean done = false;
			for (int j = 0; j < excluded.size(); j++) {
				if (excluded.get(j) == i) {
					done = true;
					break;
				}
			}

			// Only look for devices that haven't already been allocated
			if (!done) {
				Vector<InputDevice> list = new Vector<InputDevice>();
				dev = devices.get(i);
				list.add(dev);
				// Add ones that are part of the same Android Device
				for (int j = i + 1; j < devices.size(); j++) {
					boolean taken = false;
					for (int k = 0; k < excluded.size(); k++) {
						if (excluded.get(k) == j) {
							taken = true;
							break;
						}
					}
					if (taken) {
						continue;
					}

					if (isSameDevice(dev, devices.get(j))) {
						excluded.add(j);
						list.add(devices.get(j));
					}
				}
				// One logical device per group; its serial and selected fields are filled in later
				// by assignSerials.
				XuInputDev xdev=new XuInputDev(list);
				newDevices.add(xdev);
			}
		}
		// Serials must exist before createGamepad runs, because it matches on dev.serial.
		assignSerials(newDevices);
		for(XuInputDev xuDev:newDevices){
			gamepads.add(createGamepad(xuDev));
		}

		if (listener != null) {
			// The listener receives the live list, which is cleared and refilled on the next
			// refresh.
			listener.onGamePadsChange(gamepads);
		}
	}

	/**
	 * Numbers identical gamepads in list order, so three identical pads get serial 0, 1 and 2.
	 * Unique ones get 0.
	 */
	private void assignSerials(Vector<XuInputDev> newDevices) {
		for (int i = 0; i < newDevices.size(); i++) {
			XuInputDev dev = newDevices.get(i);
			// Devices already numbered as duplicates of an earlier device are skipped, so they
			// keep their serial.
			if(dev.selected){
				continue;
			}
			dev.selected = true;
			dev.serial = 0;
			int serial=0;
			for(int j = i + 1; j < newDevices.size(); j++)
			{
			XuInputDev aux = newDevices.get(j);
			if (dev.isSameGamepad(aux))
			{
				aux.selected=true;
				serial++;
				aux.serial =serial;
			}
		}

		}
	}

	/**
	 * Entries merge only when their names match, their descriptors also match on API 16 and up,
	 * and their source masks differ; two entries with identical sources stay separate.
	 */
	@SuppressLint("NewApi")
	private boolean isSameDevice(InputDevice dev, InputDevice inputDevice) {
		if (!dev.getName().equals(inputDevice.getName())) {
			return false;
		}

		if (Build.VERSION.SDK_INT > 15) {
			if (!dev.getDescriptor().equals(inputDevice.getDescriptor())) {
				return false;
			}
		}
		return dev.getSources() != inputDevice.getSources();
	}

	private void createInputManagerListener() {

		// API 16 and up gets the v16 listener; both variants rebuild the list whenever
		// onDevicesChanged fires.
		if (android.os.Build.VERSION.SDK_INT > 15) {
			inputListener = new XuInputManagerListenerv16(this) {
				@Override
				public void onDevicesChanged() {
					refreshGamepads();
				}
			};
		} else {
			inputListener = new XuInputManagerListernerv9(this) {
				@Override
				public void onDevicesChanged() {
					refreshGamepads();
				}
			};
		}
	}

}
