/*
 * Links native code with a JavaScript page, compress/main.html under the app's files directory,
 * that a single process-wide TPWebView loads. init builds the WebView on the main thread,
 * registers this object under the JS name client and loads the page; when that page finishes
 * loading, isInit becomes true and the chain settings are pushed to it. callJS waits up to about
 * ten seconds for init, then calls the named JS function with the params as a single-quoted JSON
 * string and tags the call with a new callid. Results return through notifyWeb3Result, which
 * removes and runs the callback for that callid. A CallTimeout posted for each call fails any
 * callback still pending. The id counter and the callback map are used only on the main thread.
 */
package com.drataro.opensdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drataro.opensdk.config.ChainConfig;
import com.drataro.opensdk.net.custom.Json;
import com.drataro.opensdk.storage.SettingsStore;
import com.drataro.opensdk.webview.JsCallback;
import com.drataro.opensdk.webview.TPWebView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class JSBrige {

    private static final String TAG = "JsBrige";

    /**
     * Null until the main-thread step of init runs; each init that is not skipped replaces it with
     * a new view.
     */
    private TPWebView mWebView;

    private Context mContext;
    /**
     * True only after a load of BASE_URL has finished; callJS checks it before touching the page.
     */
    private boolean isInit = false;
    /**
     * Increased once per executed call, so every pending callback gets its own id for the JS
     * result to echo back.
     */
    private int mCallID = 0;
    /**
     * Pending callbacks keyed by call id; the result or the timeout removes the entry, whichever
     * comes first.
     */
    private HashMap<Integer, JsCallback> mCallbackHashMap = new HashMap<>();
    private static JSBrige instance = new JSBrige();
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Default wait in milliseconds before a pending call fails with ret -1.
     */
    private final static long JS_TIMEOUT = 25 * 1000;

    /**
     * Replaced in init by the local file URL; onPageStarted and onPageFinished compare loaded URLs
     * against it exactly.
     */
    private String BASE_URL = ChainConfig.pluginPageUrl;
    /**
     * Set when any page starts loading, and cleared when a page finishes or an error is reported.
     */
    private boolean isPageLoading = false;

    private JSBrige() {
    }

    public static JSBrige getInstance() {
        return instance;
    }

    /**
     * Returns at once while a page is still loading; otherwise it clears isInit so callJS waits
     * for the new page, then builds a new WebView and loads the page.
     */
    public void init(Context context) {
        //正在加载就不重新加载了
        if (isPageLoading) {
            return;
        }
        mContext = context;
        isInit = false;
        BASE_URL = "file://" + FileUtils.getFilesDirPath(context) + "compress/main.html";
        // Moves work to the main thread, where the WebView has to be created and used.
        Observable.just("").subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        mWebView = new TPWebView(mContext);
                        // Exposes notifyWeb3Result to the page as client.notifyWeb3Result, which
                        // the wrapper built in executeCallJS calls.
                        mWebView.addJavascriptInterface(JSBrige.this, "client");
                        mWebView.setWebViewClient(new WebViewClient() {
                            @Override
                            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                super.onPageStarted(view, url, favicon);
                                isPageLoading = true;
                                if (TextUtils.equals(BASE_URL, url)) {
                                    isInit = false;
                                }
                            }

                            @Override
                            public void onPageFinished(WebView view, String url) {
                                super.onPageFinished(view, url);
                                isPageLoading = false;
                                if (TextUtils.equals(BASE_URL, url)) {
                                    isInit = true;
                                }
                                // Runs after every finished load, even for other URLs, and resends
                                // the current chain settings; if isInit is still false the call
                                // waits like any other.
                                updateEosBaseConfig();
                            }

                            @Override
                            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                                super.onReceivedError(view, request, error);
                                // Leaves isInit unchanged, so after a failed first load callJS
                                // polls and then reports Init error.
                                isPageLoading = false;
                            }
                        });
                        loadJs();
                    }
                },
                new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e)
                            throws Exception {
                        e.printStackTrace();
                    }
                });

    }

    /**
     * Sends chain code, node URL and current network value from SettingsStore to the page, and
     * ignores the result.
     */
    private void updateEosBaseConfig() {
        Json json = new Json("{}");
        json.putInt("blockChainId", SettingsStore.getInstance().getChainCode(mContext));
        json.putString("httpServer", SettingsStore.getInstance().getNodeUrl(mContext));
        json.putString("chainId", SettingsStore.getInstance().getCurrentNetValue(mContext));
        getInstance().callJS("updateEosBaseConfig", json, new JsCallback() {
            @Override
            public void onResult(int ret, Json extra) {
            }
        });
    }

    public void callJS(final String function, final Json json,
                       final JsCallback callback) {
        callJS(function, json, JS_TIMEOUT, callback);
    }

    /**
     * A null or empty function name or null params fails at once with ret -1, without touching the
     * WebView.
     */
    public void callJS(final String function, final Json params, final long timeout, final JsCallback callback) {
        if (function == null || function.length() <= 0 || params == null) {
            if (callback != null) {
                Json errorJson = new Json("{}");
                errorJson.putString("error", "Params error please check");
                callback.onResult(-1, errorJson);
            }
            return;
        }
        if (isInitSuccess()) {
            Observable.just("").subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    new Consumer<String>() {
                        @Override
                        public void accept(String s) throws Exception {
                            executeCallJS(function, params, timeout, callback);
                        }
                    },
                    new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e)
                                throws Exception {
                            e.printStackTrace();
                            Json errorJson = new Json("{}");
                            errorJson.putString("error", "Init error");
                            callback.onResult(-1, errorJson);
                        }
                    });
        } else {
            // Polls every 500 ms at most 20 times, about ten seconds; takeUntil passes the first
            // tick where init is true and then completes, so the call runs at most once.
            Observable.interval(500, TimeUnit.MILLISECONDS)
                    .take(20)
                    .takeUntil(new Predicate<Long>() {
                        @Override
                        public boolean test(Long aLong)
                                throws Exception {
                            return isInitSuccess();
                        }
                    })
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong)
                                throws Exception {
                            if (isInitSuccess()) {
                                executeCallJS(function, params, timeout, callback);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e)
                                throws Exception {
                            e.printStackTrace();
                            Json errorJson = new Json("{}");
                            errorJson.putString("error", "Init error");
                            callback.onResult(-1, errorJson);
                        }
                    }, new Action() {
                        @Override
                        public void run() throws Exception {
                            // still not ready after the last try
                            if (!isInitSuccess() && callback != null) {
                                Json errorJson = new Json("{}");
                                errorJson.putString("error", "Init error");
                                callback.onResult(-1, errorJson);
                            }
                        }
                    });
        }
    }

    /**
     * Runs on the main thread. Adds callid into the caller's params, stores the callback, and arms
     * the timeout before the script is sent.
     */
    private void executeCallJS(String function, Json params, long timeout, JsCallback callback) {
        mCallID++;
        params.putInt("callid", mCallID);
        mCallbackHashMap.put(mCallID, callback);
        String json_params = params.toString();

        mHandler.postDelayed(new CallTimeout(mCallID), timeout);

        // Doubles backslashes before escaping single quotes, so the JSON survives inside a
        // single-quoted JS string; in the reverse order the backslash added before each quote
        // would be doubled too. Example: it's becomes it\'s.
        json_params = json_params.replaceAll("\\\\", "\\\\\\\\");
        json_params = json_params.replaceAll("'", "\\\\'");

        try {
            // The JS catch sends back ret -1, the error text and the same callid through client,
            // so a throwing JS function reaches the callback without waiting for the timeout.
            mWebView.loadUrl("javascript:void(function(){try{"
                    + function
                    + "('" + json_params + "');}catch(e){console.error('callJS error, function:' + "
                    + function
                    + " + ', msg:' + e.toString()); var result = new Object();var extra = new Object(); extra.error=e.toString(); result.ret = -1; result.callid="
                    + mCallID
                    + "; result.extra = extra; client.notifyWeb3Result(JSON.stringify(result));}}())");
        } catch (Throwable e) {
            if (callback != null) {
                Json errorJson = new Json("{}");
                errorJson.putString("error", "opt timeout ");
                callback.onResult(-1, errorJson);
            }
        }
    }

    private boolean isInitSuccess() {
        return isInit;
    }

    /**
     * JavaScript calls this outside the main thread, so the work is posted to the main looper
     * where the map is used. Missing ret or callid reads as -1, and a missing extra becomes {}. A
     * result that arrives after its timeout, or a second result for the same call, finds no
     * callback and is dropped.
     */
    @JavascriptInterface
    public void notifyWeb3Result(final String message) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Json result = new Json(message);
                    int ret = result.getInt("ret", -1);
                    int callid = result.getInt("callid", -1);

                    JsCallback callback = mCallbackHashMap.get(callid);
                    if (callback != null) {
                        mCallbackHashMap.remove(callid);
                        callback.onResult(ret, result.getObject("extra", "{}"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    private void loadJs() {
        mWebView.loadUrl(BASE_URL);
    }

    /**
     * Removes before notifying, so the timeout fails the call only if no result has arrived, and a
     * later result then finds nothing.
     */
    class CallTimeout implements Runnable {

        private int callId;

        public CallTimeout(int callId) {
            this.callId = callId;
        }

        @Override
        public void run() {
            JsCallback callback = mCallbackHashMap.remove(callId);
            if (callback != null) {
                Json errorJson = new Json("{}");
                errorJson.putString("error", "opt timeout, please try again later ");
                callback.onResult(-1, errorJson);
            }
        }

    }
}
