/*
 * Replaces an activity's whole content with a scrolling page built in code: a bold title, body
 * text, monospace selectable details, then buttons. Title and body are string resource ids, while
 * the details are raw text. The private helpers create styled TextViews and Buttons and give them
 * top margins converted from dp. copy and openBrowser are package-visible and catch their own
 * failures, reporting the outcome through a toast where one applies.
 */
package com.elrora.waiter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Builds the diagnostic screen shown instead of a crash, with buttons to retry,
 * copy the details and open the default server URL in a browser.
 */
final class Diag {

    private Diag() {}

    /**
     * Passing null for retry omits the retry button. setContentView discards whatever layout the
     * activity showed before.
     */
    static void screen(final Activity activity, int title, int body,
                       final String details, final Runnable retry) {
        ScrollView scroll = new ScrollView(activity);
        scroll.setBackgroundColor(Color.parseColor("#0c120f"));

        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        // Horizontal padding is 22 dp and vertical padding is 30 dp, each scaled to pixels by dp.
        int pad = dp(activity, 22);
        box.setPadding(pad, dp(activity, 30), pad, dp(activity, 30));

        box.addView(label(activity, activity.getString(title), 22, "#f3e6c8", true));
        box.addView(spaced(activity, label(activity, activity.getString(body), 15, "#a9b3ac", false)));

        TextView detailsView = label(activity, details, 12, "#8fa39a", false);
        detailsView.setTypeface(Typeface.MONOSPACE);
        // Selectable text lets the user copy only part of the report, while the copy button takes
        // all of it.
        detailsView.setTextIsSelectable(true);
        box.addView(spaced(activity, detailsView));

        if (retry != null) {
            box.addView(button(activity, activity.getString(R.string.diag_retry),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            retry.run();
                        }
                    }));
        }
        box.addView(button(activity, activity.getString(R.string.diag_copy),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Copies the full details string passed in, not the text currently shown
                        // in the view.
                        copy(activity, details);
                    }
                }));
        box.addView(button(activity, activity.getString(R.string.diag_browser),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openBrowser(activity);
                    }
                }));

        scroll.addView(box);
        activity.setContentView(scroll);
    }

    /** Opens the default server URL in an external browser. */
    static void openBrowser(Activity activity) {
        String url = activity.getString(R.string.default_server_url);
        try {
            // With no app able to handle the view intent, startActivity throws, and the catch
            // shows the no_browser toast instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Throwable t) {
            Toast.makeText(activity, R.string.no_browser, Toast.LENGTH_LONG).show();
        }
    }

    static void copy(Context context, String text) {
        try {
            ClipboardManager manager =
                    (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip label is only the clipboard entry's description; the copied content is the
            // text argument.
            manager.setPrimaryClip(ClipData.newPlainText("Hamed POS", text));
            Toast.makeText(context, R.string.diag_copied, Toast.LENGTH_SHORT).show();
        } catch (Throwable ignored) {
            // Clipboard errors are ignored.
        }
    }

    private static TextView label(Context context, String text, int sp, String color, boolean bold) {
        TextView view = new TextView(context);
        view.setText(text);
        // The int overload of setTextSize uses scaled pixels, so the sizes passed in follow the
        // user's font scale.
        view.setTextSize(sp);
        // parseColor throws for a malformed string; every caller here passes a literal #rrggbb
        // value.
        view.setTextColor(Color.parseColor(color));
        if (bold) {
            view.setTypeface(Typeface.DEFAULT_BOLD);
        }
        return view;
    }

    private static TextView spaced(Context context, TextView view) {
        // These are LinearLayout params, so the returned view must be added to a LinearLayout for
        // the margin to apply.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = dp(context, 14);
        view.setLayoutParams(params);
        return view;
    }

    private static Button button(Context context, String text, View.OnClickListener click) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(click);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = dp(context, 12);
        button.setLayoutParams(params);
        return button;
    }

    private static int dp(Context context, int value) {
        // applyDimension multiplies by the display density, and the cast truncates: 14 dp at
        // density 1.5 gives 21 px, and 22 dp at 1.33 gives 29 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
