/*
 * Checks the crash handler's lifecycle: active installs it as the default uncaught-exception
 * handler; a crash is logged under "SkyServerLogger" with the object hash masked and is then
 * passed to the handler that was default before; deactive puts that earlier handler back. A second
 * part stacks two handlers and checks that deactivating them out of order keeps crashes reaching
 * the earlier handler. The JVM default is saved and restored in finally so later tests are
 * unaffected.
 */
package com.obbetia.framework.skysdk.crashhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TCLogCrashHandlerTest {

    @Test
    public void activeHandlerLogsMaskedCrashAndHandsItOnUntilDeactive() {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        final List<Throwable> handedOn = new ArrayList<>();
        // The earlier handler only records what is passed on, so the test can see the forwarding.
        Thread.UncaughtExceptionHandler earlier = (t, e) -> handedOn.add(e);
        Thread.setDefaultUncaughtExceptionHandler(earlier);
        try {
            TCLogCrashHandler handler = new TCLogCrashHandler();
            handler.active(RuntimeEnvironment.getApplication());
            assertSame(handler, Thread.getDefaultUncaughtExceptionHandler());

            Object object = new Object();
            // The message embeds Object.toString, which ends in "@" and the hex hash code.
            RuntimeException crash = new RuntimeException("lost " + object + " here");
            handler.uncaughtException(Thread.currentThread(), crash);
            String record = ShadowLog.getLogsForTag("SkyServerLogger").get(0).msg;
            // In the log the hex hash and the space after it are replaced, leaving
            // "Object@Address@here", and the hex value itself no longer appears.
            assertTrue(record, record.contains("lost java.lang.Object@Address@here"));
            assertFalse(record.contains(Integer.toHexString(object.hashCode())));
            assertEquals(List.of(crash), handedOn);

            handler.deactive();
            assertSame(earlier, Thread.getDefaultUncaughtExceptionHandler());

            TCLogCrashHandler first = new TCLogCrashHandler();
            TCLogCrashHandler second = new TCLogCrashHandler();
            first.active(RuntimeEnvironment.getApplication());
            second.active(RuntimeEnvironment.getApplication());
            // Deactivating the first handler while the second is active leaves the second
            // installed.
            first.deactive();
            assertSame(second, Thread.getDefaultUncaughtExceptionHandler());
            second.deactive();
            // After both are deactivated, whatever handler is now default still delivers the crash
            // to the earlier recorder.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertEquals(List.of(crash, crash), handedOn);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
