/*
 * Drives BootActivity the way the launcher starts it, and checks which path it takes: hand over to
 * MainActivity and finish, or stay open to show a crash report with retry, copy and browser
 * actions. Crash state is put in beforehand through the same SharedPreferences file that HamedApp
 * writes, with its timestamp moved back by a chosen age. A report 5 minutes old counts as recent
 * and one 20 minutes old as stale. Each test finds controls by their visible text through the
 * recursive find helper.
 */
package com.elrora.waiter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Launches BootActivity from the manifest's launcher entry, as Android does. */
@RunWith(RobolectricTestRunner.class)
public class BootActivityTest {

    /**
     * Milliseconds, the unit of System.currentTimeMillis, so 5 * MINUTE is 300000.
     */
    private static final long MINUTE = 60 * 1000;

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs =
            app.getSharedPreferences(HamedApp.PREFS, Context.MODE_PRIVATE);

    @Test
    public void noCrashStartsShellThatLoadsServer() {
        // The shell must be declared in the manifest to start.
        shadowOf(app).checkActivities(true);
        BootActivity boot = launch();
        Intent shell = assertShellStarted(boot);

        Activity main = Robolectric.buildActivity(MainActivity.class, shell).setup().get();
        // setContentView put the WebView in as the first child of the content frame.
        WebView web = (WebView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        // The shadow records the last URL passed to loadUrl.
        assertEquals(app.getString(R.string.default_server_url), shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void recentCrashIsShownAndRetryClearsItAndStartsShell() {
        storeCrash("report of the jam", 5 * MINUTE);
        BootActivity boot = launch();
        assertNotNull(find(boot, app.getString(R.string.diag_crash_title)));
        assertNotNull(find(boot, "report of the jam"));
        // Null means nothing was started while the report stays on screen.
        assertNull(shadowOf(boot).getNextStartedActivity());

        find(boot, app.getString(R.string.diag_retry)).performClick();
        // Retry must remove both the report and its timestamp before it hands over.
        assertFalse(prefs.contains(HamedApp.KEY_LAST_CRASH));
        assertFalse(prefs.contains(HamedApp.KEY_LAST_CRASH_AT));
        assertShellStarted(boot);
    }

    @Test
    public void staleCrashIsClearedAndShellStarts() {
        // At 20 minutes old the crash is stale, so BootActivity deletes it without showing it.
        storeCrash("old report", 20 * MINUTE);
        BootActivity boot = launch();
        assertFalse(prefs.contains(HamedApp.KEY_LAST_CRASH));
        assertFalse(prefs.contains(HamedApp.KEY_LAST_CRASH_AT));
        assertNull(find(boot, app.getString(R.string.diag_crash_title)));
        assertShellStarted(boot);
    }

    @Test
    public void shellThatCannotStartShowsErrorReport() {
        shadowOf(app).checkActivities(true);
        // With checks on, an unregistered shell makes startActivity throw
        // ActivityNotFoundException, which BootActivity must catch and show in its report instead
        // of finishing.
        shadowOf(app.getPackageManager()).removeActivity(new ComponentName(app, MainActivity.class));
        BootActivity boot = launch();
        assertNotNull(find(boot, app.getString(R.string.diag_crash_title)));
        assertNotNull(find(boot, "ActivityNotFoundException"));
        assertFalse(boot.isFinishing());
    }

    @Test
    public void diagCopiesDetailsAndOpensServerInBrowser() {
        storeCrash("report to copy", 1 * MINUTE);
        BootActivity boot = launch();

        find(boot, app.getString(R.string.diag_copy)).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("report to copy", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.diag_copied), ShadowToast.getTextOfLatestToast());

        View browser = find(boot, app.getString(R.string.diag_browser));
        browser.performClick();
        // getNextStartedActivity removes the intent it returns, so later checks see only newer
        // starts.
        Intent view = shadowOf(boot).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(app.getString(R.string.default_server_url), view.getDataString());

        // No installed app handles the address.
        shadowOf(app).checkActivities(true);
        // Now no activity resolves the VIEW intent, so the action must show a toast instead of
        // throwing.
        browser.performClick();
        assertEquals(app.getString(R.string.no_browser), ShadowToast.getTextOfLatestToast());
    }

    private BootActivity launch() {
        // Taken from the manifest's launcher entry, so a wrong launcher activity fails here.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(BootActivity.class.getName(), launcher.getComponent().getClassName());
        // setup() runs create, start and resume, so BootActivity has already chosen its path when
        // this returns.
        return Robolectric.buildActivity(BootActivity.class, launcher).setup().get();
    }

    private void storeCrash(String report, long age) {
        // Moving the timestamp back by age stands for an earlier crash; commit writes
        // synchronously so the activity reads it on launch.
        prefs.edit().putString(HamedApp.KEY_LAST_CRASH, report)
                .putLong(HamedApp.KEY_LAST_CRASH_AT, System.currentTimeMillis() - age).commit();
    }

    private static Intent assertShellStarted(BootActivity boot) {
        Intent shell = shadowOf(boot).getNextStartedActivity();
        assertEquals("com.elrora.waiter.MainActivity", shell.getComponent().getClassName());
        // BootActivity finishes itself after handing over to the shell.
        assertTrue(boot.isFinishing());
        return shell;
    }

    /** The first TextView or Button on screen whose text contains the given text. */
    private static TextView find(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first search in child order that matches on a substring, so a class name inside a long
     * report is found; returns null when nothing matches.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
