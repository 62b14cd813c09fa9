/*
 * The WebView shell that BootActivity starts by class name once its launch checks pass. It fills
 * the window with a WebView that runs the restaurant's web app from the default server address,
 * with JavaScript enabled and a WebViewClient so followed links stay inside the shell.
 */
package com.elrora.waiter;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Shows the restaurant's web app at {@link R.string#default_server_url} in a WebView. */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView web = new WebView(this);
        // The web app is scripted, so JavaScript has to be on.
        web.getSettings().setJavaScriptEnabled(true);
        // Without a client, a followed link would leave the shell for an external browser.
        web.setWebViewClient(new WebViewClient());
        setContentView(web);
        // The same address that Diag's browser action opens.
        web.loadUrl(getString(R.string.default_server_url));
    }
}
