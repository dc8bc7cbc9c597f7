/*
 * Callback interface for success, error or cancellation outcomes, each carrying a string payload.
 */
package com.drataro.opensdk;

public interface TPListener {
    void onSuccess(String data);
    void onError(String data);
    void onCancel(String data);
}
