/*
 * Records uncaught exceptions by installing itself as the process-wide default handler, sending
 * the stack trace to the server logger, then passing the crash on to the handler it replaced.
 * active must be called with a non-null Context before anything is logged, and deactive restores
 * the previous handler only while this one is still the default. The Context and the active flag
 * are the shared state that uncaughtException and submitCrashLog consult.
 */
package com.obbetia.framework.skysdk.crashhandler;

import android.content.Context;

import com.obbetia.framework.skysdk.logger.SkyLogger;
import com.obbetia.framework.skysdk.logger.SkyServerLogger;
import com.obbetia.framework.skysdk.logger.SkyServerLogger.LOGTYPE;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.Thread.UncaughtExceptionHandler;
import java.util.HashMap;
import java.util.Map;

public class TCLogCrashHandler implements UncaughtExceptionHandler
{
	private Context mContext = null;
	private UncaughtExceptionHandler defaultHandler = null;
	private final String TAG = "TCLogCrash";
	private boolean isActived = false;

	public TCLogCrashHandler()
	{
		SkyLogger.i(TAG, "new LogCrashHandler");
	}

	/**
	 * Runs at most once until deactive is called; with a null context the flag is still set but no
	 * handler is installed, so nothing gets logged.
	 */
	public void active(Context context)
	{
		if (isActived == false)
		{
			isActived = true;
			if (context != null)
			{
				mContext = context;
				// The previous process-wide handler is kept so it can be chained after logging and
				// restored on deactive while this handler is still the default.
				defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
				Thread.setDefaultUncaughtExceptionHandler(this);
			}
		}
	}

	public void deactive()
	{
		if (isActived)
		{
			isActived = false;
			if (defaultHandler != null && Thread.getDefaultUncaughtExceptionHandler() == this)
			{
				Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
			}
			mContext = null;
		}
	}

	public String getName()
	{
		String name = "NULL";
		if (mContext != null)
			name = mContext.getClass().getName();
		return name;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
		SkyLogger.i(TAG, "accurs uncaughtException");
		if (isActived)
		{
			handleException(thread, ex);

			if (defaultHandler != null)
				defaultHandler.uncaughtException(thread, ex);
		} else
		{
			SkyLogger.i(TAG, "isActived is false.");
			// A later handler may still chain to this one, so the crash goes on to the previous one.
			if (defaultHandler != null)
				defaultHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * Returns false without logging when either argument is null; uncaughtException ignores the
	 * result.
	 */
	private boolean handleException(Thread thread, Throwable ex)
	{
		if (thread == null || ex == null)
		{
			SkyLogger.i(TAG, "handleException but. thread == null || ex == null, retutn false");
			return false;
		} else
		{
			submitCrashLog(ex);
		}
		return true;
	}

	private void submitCrashLog(Throwable throwable)
	{
		if (mContext == null)
		{
			SkyLogger.i(TAG, "an error accurs: TCLogCrashHandler not activate!");
			return;
		}
		try
		{
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			throwable.printStackTrace(pw);

			String crashmsg = sw.toString();

			// Masks object addresses: an @ plus the following non-whitespace run and one trailing
			// delimiter become @Address@, so "Foo@1a2b3c" followed by a space turns into
			// "Foo@Address@" with the space consumed.
			String regex = "@[^\\s]+[\\s||\\)||\\]||\\}\\>]";
			crashmsg = crashmsg.replaceAll(regex, "@Address@");

			Map<String, String> params = new HashMap<String, String>();
			params.put("crashmsg", crashmsg);
			SkyServerLogger.submitCrashLog(mContext, null, LOGTYPE.Error, "crash", 0, params, false);

		} catch (Exception e)
		{
			SkyLogger.i(TAG, "an error accurs when save SkyLogger : " + e.toString());
			e.printStackTrace();
		}
	}
}
