package com.drataro.opensdk.base;

import android.content.Context;
import android.content.Intent;

import com.drataro.opensdk.AppInfoUtils;
import com.drataro.opensdk.TPListener;
import com.drataro.opensdk.config.ChainConfig;
import com.drataro.opensdk.net.custom.Json;

/**
 * Sends a request to the wallet app and keeps its listener until the wallet answers through
 * TPAssistActivity. Only one request is pending at a time.
 */
public class WalletRequester {
    private static WalletRequester instance = new WalletRequester();
    private TPListener pendingListener;

    public static WalletRequester getInstance() {
        return instance;
    }

    /**
     * The Intent goes to walletPackage with the request JSON under "param" and this app's package
     * name under "packageName", so the wallet can answer through TPAssistActivity.
     */
    public void requestAuth(Context context, String json, TPListener listener) {
        if (!new AppInfoUtils().isWalletInstalled(context)) {
            listener.onError(AuthSdk.errorJson("wallet not installed").toString());
            return;
        }
        pendingListener = listener;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage(ChainConfig.walletPackage);
        intent.putExtra("param", json);
        intent.putExtra("packageName", context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The answer's "result": 1 is success, 0 an error, anything else a cancel. An answer with no
     * pending request is dropped.
     */
    public void onWalletResult(String data) {
        TPListener listener = pendingListener;
        pendingListener = null;
        if (listener == null) {
            return;
        }
        int result = new Json(data).getInt("result", -1);
        if (result == 1) {
            listener.onSuccess(data);
        } else if (result == 0) {
            listener.onError(data);
        } else {
            listener.onCancel(data);
        }
    }
}
