/*
 * Runs a file page's scripts in a Node.js process and feeds javascript: URLs to it; any other URL,
 * such as http, loads nothing here, unlike a real WebView, which would fetch it.
 */
package com.drataro.opensdk.stubs;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URI;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the WebView's renderer, which Robolectric does not have: a shadow of WebView that
 * runs a file page's scripts in Node.js (stubs/webview-host.js). client.notifyWeb3Result calls go
 * to the object added as "client" through addJavascriptInterface; once the scripts have run, the
 * WebViewClient hears onPageStarted and onPageFinished; a javascript: URL runs in the page.
 */
@Implements(WebView.class)
public class ShadowNodeWebView extends ShadowWebView {
    private static final String HOST_SCRIPT = "stubs/webview-host.js";
    private static Process current;

    @RealObject
    private WebView webView;
    private Writer toPage;

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        try {
            if (url.startsWith("javascript:")) {
                toPage.write(new Gson().toJson(url.substring("javascript:".length())) + "\n");
                toPage.flush();
            } else if (url.startsWith("file:")) {
                open(url);
            }
        } catch (IOException e) {
            throw new IllegalStateException("page " + url, e);
        }
    }

    private void open(final String url) throws IOException {
        // One page process is shared by every shadowed WebView, so opening a page in one ends
        // another's page, while real WebViews each keep their own.
        if (current != null) {
            current.destroy();
        }
        current = new ProcessBuilder("node", HOST_SCRIPT, new File(URI.create(url)).getPath())
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        toPage = new OutputStreamWriter(current.getOutputStream(), StandardCharsets.UTF_8);
        final BufferedReader fromPage = new BufferedReader(
                new InputStreamReader(current.getInputStream(), StandardCharsets.UTF_8));
        final Object client = getJavascriptInterface("client");
        final WebViewClient viewClient = getWebViewClient();
        final Handler main = new Handler(Looper.getMainLooper());
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (String line = fromPage.readLine(); line != null; line = fromPage.readLine()) {
                        if (line.equals("loaded")) {
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    viewClient.onPageStarted(webView, url, null);
                                    viewClient.onPageFinished(webView, url);
                                }
                            });
                        } else if (line.startsWith("notify ")) {
                            client.getClass().getMethod("notifyWeb3Result", String.class)
                                    .invoke(client, line.substring("notify ".length()));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "webview-node");
        reader.setDaemon(true);
        reader.start();
    }
}
