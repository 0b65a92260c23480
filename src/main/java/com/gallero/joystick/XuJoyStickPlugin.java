/*
 * Sits between an activity's input events and an event callback. Key events are remapped through
 * XuGamePadsMonitor and forwarded as key-down or key-up, while the gas and brake axes become
 * synthetic key presses. The constructor creates the monitor with this object as its listener, so
 * gamepad list changes reach onGamePadsChange and are passed on as a count. Synthetic keys carry
 * scan code -100 and are injected with Instrumentation on one background thread; remapKey passes
 * them through unchanged. start and stop drive the monitor, and release shuts down the executor,
 * after which dispatchKey cannot queue more work.
 */
package com.gallero.joystick;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Instrumentation;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.gallero.callback.XuEventCallBack;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class XuJoyStickPlugin implements XuGamePadsListener
{
    private final String tag = "XuJoyStickPlugin";
    private Activity activity;
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private XuEventCallBack callBack;
    private XuGamePadsMonitor monitor;
    @SuppressLint("UseValueOf")
    private final Boolean lock = new Boolean(true);
    /**
     * Edge flags, so each full trigger press sends one down and one up rather than one key per
     * motion event.
     */
    private boolean gasDown = false;
    private boolean brakeDown = false;
    private XuJoyStickListener listener;

    public XuJoyStickPlugin(Activity activity, XuEventCallBack callBack)
    {
        super();

        this.activity = activity;
        this.callBack = callBack;
        createMonitor();
    }

    public XuJoyStickPlugin(Activity activity, XuEventCallBack callBack, XuJoyStickListener listener)
    {
        super();

        this.activity = activity;
        this.callBack = callBack;
        this.listener = listener;
        createMonitor();
    }

    public  void start()
    {
        monitor.start();
    }

    public void stop()
    {
        monitor.stop();
    }

    public void release()
    {
        executor.shutdown();
    }

    /**
     * Returns whatever slot the monitor gives the event's device id.
     */
    public int playerIndexOf(KeyEvent keyEvent)
    {
        return monitor.getGamepadIndexForDevice(keyEvent.getDeviceId());
    }

    public int playerIndexOf(MotionEvent motionEvent)
    {
        return monitor.getGamepadIndexForDevice(motionEvent.getDeviceId());
    }

    public int getGamepadCount()
    {
        return monitor.getGamepadCount();
    }

    /**
     * Always returns false, so the caller still treats the motion event as unhandled.
     */
    public boolean onMotionEvent(MotionEvent motionEvent)
    {
        this.handleAxes(motionEvent);

        return false;
    }

    /**
     * The callback receives the remapped code, but the action is read from the original event.
     * Only ACTION_DOWN and ACTION_UP are forwarded. The return value is true only for the twelve
     * gamepad buttons listed below, so a D-pad key returns false even after being forwarded.
     */
    public boolean onKeyEvent(KeyEvent keyEvent)
    {
        KeyEvent eventNew = remapKey(keyEvent);

        if (callBack != null)
        {
            switch (keyEvent.getAction())
            {
                case KeyEvent.ACTION_DOWN:
                {
                    callBack.onKeyDown(eventNew.getKeyCode(), eventNew);

                    break;
                }
                case KeyEvent.ACTION_UP:
                {
                    callBack.onKeyUp(eventNew.getKeyCode(), eventNew);

                    break;
                }
                default:
                    break;
            }
        }

        boolean handled = false;

        switch (eventNew.getKeyCode())
        {
            case KeyEvent.KEYCODE_BUTTON_A:
            case KeyEvent.KEYCODE_BUTTON_B:
            case KeyEvent.KEYCODE_BUTTON_X:
            case KeyEvent.KEYCODE_BUTTON_Y:
            case KeyEvent.KEYCODE_BUTTON_START:
            case KeyEvent.KEYCODE_BUTTON_SELECT:
            case KeyEvent.KEYCODE_BUTTON_THUMBL:
            case KeyEvent.KEYCODE_BUTTON_THUMBR:
            case KeyEvent.KEYCODE_BUTTON_L1:
            case KeyEvent.KEYCODE_BUTTON_L2:
            case KeyEvent.KEYCODE_BUTTON_R1:
            case KeyEvent.KEYCODE_BUTTON_R2:
            {
                handled = true;

                break;
            }
        }

        return handled;
    }


    private void createMonitor()
    {
        monitor = new XuGamePadsMonitor(activity, this);
    }

    /**
     * Passes on only the list size; with the two-argument constructor the listener is null and
     * nothing is reported.
     */
    @Override
    public void onGamePadsChange(ArrayList<XuGamepad> list)
    {
        if (listener != null)
        {
            listener.onPadCountChanged(list.size());
        }
    }

    /**
     * Treats each trigger as a button. Reaching exactly 1.0 sends down once, and returning to
     * exactly 0.0 sends up once; values in between change nothing. For example gas 0.4, 1.0, 1.0,
     * 0.7, 0.0 gives one down at the first 1.0 and one up at 0.0. The flag flips even when the
     * monitor rejects the event, so the next edge is still tracked.
     */
    public void handleAxes(MotionEvent e)
    {
        synchronized (lock)
        {
            float gas = e.getAxisValue(MotionEvent.AXIS_GAS);

            if (gas == 1.0f && !gasDown)
            {
                XuPlayerMotionEvent event = new XuPlayerMotionEvent(e, MotionEvent.AXIS_GAS);

                if (monitor.handleMotionEvent(event))
                {
                    sendAxisKey(event.spareValueC, e, KeyEvent.ACTION_DOWN);
                }

                gasDown = true;
            }
            else if (gas == 0.0f && gasDown)
            {
                XuPlayerMotionEvent event = new XuPlayerMotionEvent(e, MotionEvent.AXIS_GAS);

                if (monitor.handleMotionEvent(event))
                {
                    sendAxisKey(event.spareValueC, e, KeyEvent.ACTION_UP);
                }

                gasDown = false;
            }

            float brake = e.getAxisValue(MotionEvent.AXIS_BRAKE);

            if (brake == 1.0f && !brakeDown)
            {
                XuPlayerMotionEvent event = new XuPlayerMotionEvent(e, MotionEvent.AXIS_BRAKE);

                if (monitor.handleMotionEvent(event))
                {
                    sendAxisKey(event.spareValueC, e, KeyEvent.ACTION_DOWN);
                }

                brakeDown = true;
            }
            else if (brake == 0.0f && brakeDown)
            {
                XuPlayerMotionEvent event = new XuPlayerMotionEvent(e, MotionEvent.AXIS_BRAKE);

                if (monitor.handleMotionEvent(event))
                {
                   sendAxisKey(event.spareValueC, e, KeyEvent.ACTION_UP);
                }

                brakeDown = false;
            }
        }
    }


    /**
     * When the monitor accepts the event, returns a copy carrying the monitor's key code.
     * Otherwise, and for injected events, the original object is returned.
     */
    public KeyEvent remapKey(KeyEvent keyEvent)
    {
        XuPlayerKeyEvent workingEvent = new XuPlayerKeyEvent(keyEvent);

        // Scan code -100 marks events injected by this plugin
        if (keyEvent.getScanCode() != -100)
        {
            if (monitor.handleKeyEvent(workingEvent))
            {
                return copyKeyEvent(workingEvent.keyCode, keyEvent);
            }
        }

        return keyEvent;
    }

    /**
     * Keeps every field of the source, including its scan code, and replaces only the key code.
     */
    private KeyEvent copyKeyEvent(int newCode, KeyEvent e)
    {
        return new KeyEvent(e.getDownTime(), e.getEventTime(), e.getAction(), newCode,
                e.getRepeatCount(), e.getMetaState(), e.getDeviceId(), e.getScanCode(), e.getFlags());
    }

    /**
     * Uses repeat count zero and scan code -100, so remapKey leaves the key alone if it comes back
     * through onKeyEvent.
     */
    private void sendAxisKey(int keyCode, MotionEvent e, int action)
    {
        KeyEvent result = new KeyEvent(e.getDownTime(), e.getEventTime(), action, keyCode, 0,
                e.getMetaState(), e.getDeviceId(), -100, e.getFlags());

        dispatchKey(result);
    }

    /**
     * Public entry for injecting a key with a chosen code. Action, timing and device come from the
     * given event, and scan code -100 marks it as injected.
     */
    public void sendKey(int keyCode, KeyEvent event)
    {
        KeyEvent result = new KeyEvent(event.getDownTime(), event.getEventTime(), event.getAction(), keyCode,
                event.getRepeatCount(), event.getMetaState(),
                event.getDeviceId(), -100, event.getFlags());

        dispatchKey(result);
    }

    /**
     * Queued on the single-thread executor because Instrumentation.sendKeySync cannot run on the
     * main thread; one worker also keeps injected keys in order. Failures are logged and not
     * rethrown.
     */
    private void dispatchKey(final KeyEvent event)
    {
        executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Instrumentation instrumentation = new Instrumentation();
                    instrumentation.sendKeySync(event);
                }
                catch (Exception e)
                {
                    Log.e("Exception when sendPointerSync", e.toString());
                }
            }
        });
    }
}
