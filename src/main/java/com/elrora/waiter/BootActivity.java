/*
 * Decides at launch whether to start the WebView shell or to show a diagnostic screen. It first
 * reads the crash report and timestamp that HamedApp's handler stores in shared preferences. A
 * recent report is shown with an action that clears it and starts the shell. Otherwise any
 * leftover record is cleared, the WebView class is probed, and the shell is started by class name.
 * Each failure path renders through Diag.screen with CrashReport text, and retry recreates this
 * activity so onCreate runs every check again.
 */
package com.elrora.waiter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;

/**
 * Launches the WebView shell.
 *
 * A recently recorded crash, a missing WebView class or a failure to start
 * {@code MainActivity} is shown on a diagnostic screen instead.
 */
public class BootActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences(HamedApp.PREFS, MODE_PRIVATE);

        // A recently recorded crash is shown instead of launching the shell.
        String recent = prefs.getString(HamedApp.KEY_LAST_CRASH, null);
        long at = prefs.getLong(HamedApp.KEY_LAST_CRASH_AT, 0);
        boolean recentCrash = recent != null && recent.length() > 0
                && System.currentTimeMillis() - at < HamedApp.CRASH_WINDOW_MS;
        if (recentCrash) {
            showCrash(prefs, recent);
            return;
        }
        // Removing a stale record means it cannot surface later; commit writes synchronously
        // before the launch continues.
        prefs.edit().remove(HamedApp.KEY_LAST_CRASH).remove(HamedApp.KEY_LAST_CRASH_AT).commit();

        if (!hasWebView()) {
            // The details add the WebView provider list to the device info, and retry reruns
            // onCreate so the probe is repeated.
            Diag.screen(this, R.string.webview_missing_title, R.string.webview_missing_body,
                    CrashReport.device(this) + "\n\nWebView class: missing\n" + providers(),
                    retry());
            return;
        }

        startShell();
    }

    /** Starts {@code MainActivity} by name, not by referencing the class directly. */
    private void startShell() {
        Intent intent = new Intent();
        // If no activity with this name is declared, startActivity throws, and the catch below
        // shows the diagnostic screen instead of letting the app crash.
        intent.setClassName(getPackageName(), getPackageName() + ".MainActivity");
        try {
            startActivity(intent);
            // Finishing removes this activity from the back stack, so Back from the shell does not
            // return here.
            finish();
        } catch (Throwable t) {
            Diag.screen(this, R.string.diag_crash_title, R.string.diag_crash_body,
                    CrashReport.format(this, t), retry());
        }
    }

    /**
     * The continue action clears the record before starting the shell, so a retry after a failed
     * start does not show this same crash again.
     */
    private void showCrash(final SharedPreferences prefs, String report) {
        Diag.screen(this, R.string.diag_crash_title, R.string.diag_crash_body, report,
                new Runnable() {
                    @Override
                    public void run() {
                        prefs.edit().remove(HamedApp.KEY_LAST_CRASH)
                                .remove(HamedApp.KEY_LAST_CRASH_AT).commit();
                        startShell();
                    }
                });
    }

    private Runnable retry() {
        return new Runnable() {
            @Override
            public void run() {
                // recreate rebuilds the activity and runs onCreate from the beginning, which
                // re-reads the crash record and re-probes WebView.
                recreate();
            }
        };
    }

    private boolean hasWebView() {
        try {
            // Any Throwable from loading the class, not only ClassNotFoundException, is treated as
            // WebView being absent.
            Class.forName("android.webkit.WebView");
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /** WebView providers present on the device, for the missing-WebView case. */
    private String providers() {
        String[] packages = {
                "com.google.android.webview",
                "com.android.webview",
                "com.huawei.webview",
                "com.huawei.webview.huawei",
        };
        StringBuilder out = new StringBuilder("WebView packages:");
        for (String pkg : packages) {
            try {
                // getPackageInfo throws when the package is not installed, so only installed
                // providers appear, each with its versionName.
                PackageInfo info = getPackageManager().getPackageInfo(pkg, 0);
                out.append("\n  ").append(pkg).append(" ").append(info.versionName);
            } catch (Throwable ignored) {
                // Not installed.
            }
        }
        try {
            // The system feature flag is reported separately from the package list.
            boolean feature = getPackageManager().hasSystemFeature("android.software.webview");
            out.append("\nandroid.software.webview: ").append(feature);
        } catch (Throwable ignored) {
            // Nothing to report.
        }
        return out.toString();
    }
}
