/*
 * Base activity that, on creation, registers itself with SkyContext as the command connector
 * listener and activates a crash handler bound to itself; subclasses supply onCmdConnectorInit.
 */
package com.obbetia.framework.skysdk.ipc;

import android.app.Activity;
import android.os.Bundle;

import com.obbetia.framework.skysdk.crashhandler.TCLogCrashHandler;
import com.obbetia.framework.skysdk.ipc.SkyApplication.SkyCmdConnectorListener;

public abstract class SkyActivity extends Activity implements SkyCmdConnectorListener
{
	private TCLogCrashHandler logCrashHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		SkyContext.setCmdConnectorListener(this);

		if (logCrashHandler == null)
			logCrashHandler = new TCLogCrashHandler();
		logCrashHandler.active(this);
	}

	public String getCmdClassName()
	{
		return this.getClass().getName();
	}

	@Override
	protected void onDestroy()
	{
		// Deactivating before super.onDestroy and dropping the reference means the next onCreate
		// builds a fresh handler.
		if (logCrashHandler != null)
		{
			logCrashHandler.deactive();
			logCrashHandler = null;
		}
		super.onDestroy();
	}

	public abstract void onCmdConnectorInit();
}
