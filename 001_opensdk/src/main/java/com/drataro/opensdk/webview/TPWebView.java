package com.drataro.opensdk.webview;

import android.content.Context;
import android.webkit.WebView;

/**
 * The page that holds the script bundle; it runs hidden, so only its scripts matter.
 */
public class TPWebView extends WebView {

    public TPWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }
}
