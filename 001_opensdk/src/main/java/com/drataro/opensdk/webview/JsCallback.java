package com.drataro.opensdk.webview;

import com.drataro.opensdk.net.custom.Json;

/**
 * The answer of a script page function: tag 0 is success, -1 an error, with the answer's extra.
 */
public interface JsCallback {
    void onResult(int tag, Json data);
}
