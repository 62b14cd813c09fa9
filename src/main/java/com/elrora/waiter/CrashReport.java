/*
 * Turns app and device details, plus an optional throwable, into plain text. device gives the app
 * version (or "?"), manufacturer, model, brand, Android release and API level. format appends the
 * stack trace, capped in length. HamedApp's handler stores this text, and BootActivity shows it on
 * the diagnostic screen.
 */
package com.elrora.waiter;

import android.content.Context;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;

/** Formats a crash together with app and device details. */
final class CrashReport {

    private CrashReport() {}

    /** App version and device details; the version falls back to "?". */
    static String device(Context context) {
        String version = "?";
        try {
            version = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Throwable ignored) {
            // Reporting a crash must never itself fail.
        }
        return "app " + version
                + "\n" + Build.MANUFACTURER + " " + Build.MODEL + " (" + Build.BRAND + ")"
                + "\nAndroid " + Build.VERSION.RELEASE + " — API " + Build.VERSION.SDK_INT;
    }

    static String format(Context context, Throwable throwable) {
        String stack;
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            // printStackTrace writes the full trace, including causes, into the string writer.
            throwable.printStackTrace(pw);
            pw.flush();
            stack = sw.toString();
        } catch (Throwable t) {
            // If printing fails, the throwable's toString is used instead, or "null" for a null
            // argument.
            stack = String.valueOf(throwable);
        }
        // A 5000-char trace keeps its first 3500 chars plus a newline and an ellipsis, which
        // bounds the text stored in preferences.
        if (stack.length() > 3500) {
            stack = stack.substring(0, 3500) + "\n…";
        }
        return device(context) + "\n\n" + stack;
    }
}
