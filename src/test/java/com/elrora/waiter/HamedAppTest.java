/*
 * Checks HamedApp's crash handling: after onCreate installs its handler, an uncaught exception
 * must be stored with a device header and a timestamp, and must still reach the handler that was
 * set before. It also pins the exact layout and length cut of CrashReport.format.
 */
package com.elrora.waiter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The crash handler that the manifest's HamedApp installs, and the report it stores. */
@RunWith(RobolectricTestRunner.class)
public class HamedAppTest {

    @Test
    public void uncaughtExceptionIsStoredAndPassedOn() {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        final Throwable[] passedOn = new Throwable[1];
        // A recording handler takes the platform's place, so the chained call doesn't end the test
        // process; finally restores the real one.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> passedOn[0] = throwable);
        try {
            HamedApp app = (HamedApp) RuntimeEnvironment.getApplication();
            // Calling onCreate here makes HamedApp's handler wrap the recording one.
            app.onCreate();
            // Taken before the crash, so the stored time can't be earlier.
            long start = System.currentTimeMillis();
            RuntimeException jam = new RuntimeException("printer queue jammed");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), jam);

            SharedPreferences prefs = app.getSharedPreferences(HamedApp.PREFS, Context.MODE_PRIVATE);
            String report = prefs.getString(HamedApp.KEY_LAST_CRASH, "");
            assertTrue(report.startsWith(CrashReport.device(app)));
            assertTrue(report.contains("printer queue jammed"));
            assertTrue(prefs.getLong(HamedApp.KEY_LAST_CRASH_AT, 0) >= start);
            assertSame(jam, passedOn[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void reportNamesAppVersionAndCutsLongTrace() {
        Context app = RuntimeEnvironment.getApplication();
        String device = CrashReport.device(app);
        assertTrue(device.startsWith("app 1.0\n"));

        // The 5000-character message makes toString 5021 characters with its 21-character prefix,
        // over the 3500 limit, so the cut falls inside the message.
        Throwable trace = new Throwable(new String(new char[5000]).replace('\0', 'x'));
        String head = trace.toString().substring(0, 3500);
        // Expected layout: device header, a blank line, the first 3500 characters, then a newline
        // and an ellipsis.
        assertEquals(device + "\n\n" + head + "\n…", CrashReport.format(app, trace));
    }
}
