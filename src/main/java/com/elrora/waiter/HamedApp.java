/*
 * Chains a default uncaught-exception handler at process start. The handler writes a formatted
 * report and the current time under PREFS, then passes the exception to the handler that was
 * installed before. BootActivity reads and clears these same keys on the next launch.
 */
package com.elrora.waiter;

import android.app.Application;

/**
 * Installs a default uncaught-exception handler that stores the crash report
 * in preferences, so it can be shown on the next launch.
 */
public class HamedApp extends Application {

    /**
     * The preference file name and both keys are shared with BootActivity and must match exactly
     * there.
     */
    static final String PREFS = "hamed_pos";
    static final String KEY_LAST_CRASH = "last_crash";
    static final String KEY_LAST_CRASH_AT = "last_crash_at";

    /** A crash older than this is treated as stale and does not block startup. */
    static final long CRASH_WINDOW_MS = 15 * 60 * 1000;

    @Override
    public void onCreate() {
        super.onCreate();

        // The existing handler is captured before the replacement is installed, so the new handler
        // can delegate to it.
        final Thread.UncaughtExceptionHandler previous =
                Thread.getDefaultUncaughtExceptionHandler();

        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                try {
                    // commit rather than apply, because the write has to finish while the crashing
                    // thread is still running.
                    getSharedPreferences(PREFS, MODE_PRIVATE).edit()
                            .putString(KEY_LAST_CRASH, CrashReport.format(HamedApp.this, throwable))
                            .putLong(KEY_LAST_CRASH_AT, System.currentTimeMillis())
                            .commit();
                } catch (Throwable ignored) {
                    // Ignored so the previous handler still runs.
                }
                if (previous != null) {
                    // Delegating preserves whatever the previous handler did; if none was
                    // installed, handling ends here.
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
    }
}
