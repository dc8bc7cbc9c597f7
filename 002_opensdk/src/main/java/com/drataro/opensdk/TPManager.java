/*
 * Gives host apps one class for the whole SDK. Its static methods pass their arguments straight to
 * the inherited AuthSdk statics and return what those return, with two exceptions. setPluginUrl
 * writes to the SettingsStore singleton instead. parseIntent is an instance method, reached
 * through getInstance, that passes the wallet's answer to the WalletRequester singleton. Apart
 * from that single instance the class keeps no state.
 */
package com.drataro.opensdk;

import android.content.Context;
import android.content.Intent;

import com.drataro.opensdk.base.AuthSdk;
import com.drataro.opensdk.base.NetTypeEnum;
import com.drataro.opensdk.base.WalletRequester;
import com.drataro.opensdk.innerwallet.model.AccountData;
import com.drataro.opensdk.innerwallet.model.AuthorizePerm;
import com.drataro.opensdk.innerwallet.model.LinkAction;
import com.drataro.opensdk.simple.model.Transaction;
import com.drataro.opensdk.storage.SettingsStore;

import java.util.List;

/**
 * The public face of the SDK: each call hands on to AuthSdk.
 */
public class TPManager extends AuthSdk {
    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares this one object.
     */
    private static TPManager instance = new TPManager();

    public static TPManager getInstance() {
        return instance;
    }

    public static void init(Context context) {
        AuthSdk.init(context);
    }

    /**
     * Returns AuthSdk's result unchanged; in the tests, a private key stored after this call
     * decrypts with the seed given here.
     */
    public static boolean setSeed(Context context, String seed) {
        return AuthSdk.setSeed(context, seed);
    }

    public static void changeSeed(Context context, String seedOld, String seedNew) {
        AuthSdk.changeSeed(context, seedOld, seedNew);
    }

    public static void updateConfig(Context context, NetTypeEnum type, String nodeUrl) {
        AuthSdk.updateConfig(context, type, nodeUrl);
    }

    /** The plugin server that permissions are read from. */
    public static void setPluginUrl(Context context, String pluginUrl) {
        SettingsStore.getInstance().setPluginUrl(context, pluginUrl);
    }

    public static List<String> getAccounts(Context context) {
        return AuthSdk.getAccounts(context);
    }

    public static AccountData getAccount(Context context, String account) {
        return AuthSdk.getAccount(context, account);
    }

    public static void addAccount(Context context, AccountData data) {
        AuthSdk.addAccount(context, data);
    }

    public static void clearAuth(Context context, String account) {
        AuthSdk.clearAuth(context, account);
    }

    public static void checkPermAdd(Context context, String account, String perm, TPListener listener) {
        AuthSdk.checkPermAdd(context, account, perm, listener);
    }

    public static void checkPermExist(Context context, String account, String perm, TPListener listener) {
        AuthSdk.checkPermExist(context, account, perm, listener);
    }

    public static void checkPermLink(Context context, String account, String perm, List<LinkAction> actions, TPListener listener) {
        AuthSdk.checkPermLink(context, account, perm, actions, listener);
    }

    public static void authorize(Context context, AuthorizePerm perm, TPListener listener) {
        AuthSdk.authorize(context, perm, listener);
    }

    public static void pushTransaction(Context context, Transaction transaction, AccountData accountData, TPListener listener) {
        AuthSdk.pushTransaction(context, transaction, accountData, listener);
    }

    /**
     * The wallet's answer, the JSON under the Intent's "data", ends the pending wallet request.
     */
    public void parseIntent(Intent intent) {
        // An Intent without a "data" extra passes null on, while a null Intent throws here.
        WalletRequester.getInstance().onWalletResult(intent.getStringExtra("data"));
    }
}
