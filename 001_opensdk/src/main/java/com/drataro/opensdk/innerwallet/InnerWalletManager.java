package com.drataro.opensdk.innerwallet;

import android.content.Context;

import com.drataro.opensdk.innerwallet.model.AccountData;
import com.drataro.opensdk.net.custom.Json;
import com.drataro.opensdk.storage.SettingsStore;
import com.drataro.opensdk.utils.JSBrige;
import com.drataro.opensdk.webview.JsCallback;

/**
 * Signs actions with an account's plain private key through the script page, without pushing.
 */
public class InnerWalletManager {
    private static InnerWalletManager instance = new InnerWalletManager();

    public static InnerWalletManager getInstance() {
        return instance;
    }

    /**
     * The page answers with the signed transaction in the form the node's push_transaction takes.
     */
    public void signActions(Context context, Json actions, AccountData data, final SignListener listener) {
        Json param = new Json("{}");
        param.putInt("blockChainId", SettingsStore.getInstance().getChainCode(context));
        param.put("actions", actions);
        param.putString("privateKey", data.getPk());
        JSBrige.getInstance().callJS("signEosActions", param, new JsCallback() {
            @Override
            public void onResult(int tag, Json result) {
                if (tag == 0) {
                    listener.onSignSuccess(result);
                } else {
                    listener.onSignFail(result);
                }
            }
        });
    }

    public interface SignListener {
        void onSignSuccess(Json data);

        void onSignFail(Json json);
    }
}
