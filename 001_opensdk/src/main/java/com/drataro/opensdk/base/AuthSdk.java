/*
 * Authorizes dApp permissions and pushes transactions through static shared state: a local account
 * store, the current authorization request, and an init flag that every entry point checks first.
 * authorize looks up the requested account for the current network and checks the chain's
 * permission list, which is cached per account in SessionCache. If the permission carries the
 * stored public key and every requested action is linked, it signs a login message locally through
 * the JS bridge. Otherwise it generates a fresh key pair when needed and sends the request to the
 * wallet through WalletRequester, saving the account when the wallet succeeds. pushTransaction
 * decrypts the stored private key with the in-memory seed, signs through InnerWalletManager and
 * pushes through NetApi. setSeed and changeSeed keep a SHA-256 hex digest of the seed in
 * Preferences and the seed itself in SettingsStore for later decryption.
 */
package com.drataro.opensdk.base;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drataro.opensdk.TPListener;
import com.drataro.opensdk.innerwallet.InnerWalletManager;
import com.drataro.opensdk.innerwallet.model.AccountData;
import com.drataro.opensdk.innerwallet.model.AuthorizePerm;
import com.drataro.opensdk.innerwallet.model.LinkAction;
import com.drataro.opensdk.innerwallet.model.Permission;
import com.drataro.opensdk.net.api.NetApi;
import com.drataro.opensdk.net.custom.Json;
import com.drataro.opensdk.net.endpoints.Endpoints;
import com.drataro.opensdk.simple.model.Transaction;
import com.drataro.opensdk.storage.AccountDataManager;
import com.drataro.opensdk.storage.SessionCache;
import com.drataro.opensdk.storage.SettingsStore;
import com.drataro.opensdk.utils.AppUtils;
import com.drataro.opensdk.utils.CryptoUtils;
import com.drataro.opensdk.utils.JSBrige;
import com.drataro.opensdk.utils.Preferences;
import com.drataro.opensdk.webview.JsCallback;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * tp SDK
 */
public class AuthSdk {
    /**
     * Created in init; every read and write of saved accounts goes through it, looked up by
     * account name together with the current network type.
     */
    private static AccountDataManager accountStore;
    /**
     * Set only as the last step of init, so any entry point called earlier reports "sdk not init"
     * or returns an empty result instead of using a null store.
     */
    private static boolean initialized;
    /**
     * Holds the request from the latest authorize call; the asynchronous signing and wallet steps
     * read and change it later, so a second authorize before the first finishes replaces what the
     * first one's callbacks see.
     */
    private static AuthorizePerm authorizePerm;

    /**
     * Trace: with a saved record for the account, checks the chain with the saved key. With no
     * record and no name, it generates a key and goes straight to the wallet. With a name but no
     * record, checkPerm ends in "perm not existed" because no local key can match, so a key is
     * generated and the wallet is asked.
     */
    protected static void authorize(final Context context, final AuthorizePerm perm, final TPListener listener) {
        log("auth");
        if (!initialized) {
            log("auth sdk not init");
            listener.onError(errorJson("sdk not init").toString());
            return;
        }

        if (perm == null) {
            log("authorizePerm null");
            listener.onError(errorJson("param error").toString());
            return;
        }
        // Stored before any asynchronous work so the later steps can read the caller's action id
        // and fill in account, key and chain details.
        authorizePerm = perm;
        String account = perm.getAccount();
        final String tpPerm = perm.getPerm();
        // The lookup is scoped to the current network type, so the same account name saved under
        // another network counts as unknown here.
        final AccountData data = accountStore.queryAccount(context, account, SettingsStore.getInstance().getNetType(context));
        if (data != null) {
            log("auth accountData " + data.toString());
            // Request values override the saved ones, while the saved public key and stored
            // private key are kept for the local signing path.
            data.setPerm(tpPerm);
            data.setActions(perm.getActions());
            data.setSelectAll(perm.isSelectAll());
            checkPerm(context, data, listener);
        } else {
            // no local account: without an account name a new key pair is generated first
            if (TextUtils.isEmpty(account)) {
                log("auth account empty ");
                // A non-zero tag from key generation is passed through as the error; on success
                // the new pair becomes the account's key and private key.
                generateKey(context, new JsCallback() {
                    @Override
                    public void onResult(int tag, Json data) {
                        if (tag != 0) {
                            listener.onError(data.toString());
                            return;
                        }
                        AccountData accountData = new AccountData();
                        // Empty placeholder name; authWithWallet replaces it with the "wallet" or
                        // "account" field of the wallet's reply before the record is saved.
                        accountData.setAccount("");
                        accountData.setPerm(tpPerm);
                        accountData.setActions(perm.getActions());
                        accountData.setKey(data.getString("publicKey"));
                        accountData.setPk(data.getString("privateKey"));
                        accountData.setSelectAll(perm.isSelectAll());
                        authWithWallet(context, accountData, listener);
                    }
                });

            } else {
                log("auth account not empty ");
                AccountData dataAdd = new AccountData();
                dataAdd.setAccount(account);
                dataAdd.setPerm(tpPerm);
                dataAdd.setSelectAll(perm.isSelectAll());
                dataAdd.setActions(perm.getActions());
                checkPerm(context, dataAdd, listener);
            }
        }
    }

    /**
     * Success from checkPermExist means the permission exists and lists the locally stored public
     * key, which leads to the link check. Any error, including a missing local record or a failed
     * lookup, leads to fresh key generation.
     */
    private static void checkPerm(final Context context, final AccountData data, final TPListener listener) {
        if (!initialized) {
            log("checkPermWhileAuth sdk not init ");
            listener.onError(errorJson("sdk not init").toString());
            return;
        }
        checkPermExist(context, data.getAccount(), data.getPerm(), new TPListener() {
            @Override
            public void onSuccess(String value) {
                log("checkPermWhileAuth " + data.getAccount() + " perm " + data.getPerm() + " existed");
                // 判断交易是否关联
                handlePermExisted(context, data, listener);
            }

            @Override
            public void onError(String value) {
                log("checkPermWhileAuth " + data.getAccount() + " perm " + data.getPerm() + "not existed");
                // 拉起授权
                handlePermNotExisted(context, data, listener);
            }

            @Override
            public void onCancel(String value) {

            }
        });
    }

    /**
     * When every requested action is already linked to the permission, this signs a login message
     * locally and never opens the wallet. Otherwise the same data goes to the wallet.
     */
    private static void handlePermExisted(final Context context, final AccountData data, final TPListener listener) {
        if (!initialized) {
            log("permExistedWhileAuth sdk not init ");
            listener.onError(errorJson("sdk not init").toString());
            return;
        }
        // authWithWallet copies this flag into authorizePerm, so a wallet request made from here,
        // after the link check fails, carries permExisted true.
        data.setPermExisted(true);
        checkPermLink(context, data.getAccount(), data.getPerm(), data.getActions(), new TPListener() {
            @Override
            public void onSuccess(String value) {
                log("permExistedWhileAuth isPermLinkAction success " + data.getAccount() + " perm " + data.getPerm());
                // 签名
                final long timestamp = AppUtils.getCurrentTimeSeconds();
                // The signed message is the plain concatenation of timestamp, account, action id
                // and a fixed suffix. For example, timestamp 100, account "acct1" and actionId "7"
                // give "100acct1" + "7" + "DrataRo". The same timestamp is returned below so
                // the message can be rebuilt.
                String byte_data = timestamp + data.getAccount() + authorizePerm.getActionId() + AppUtils.APP_NAME;
                Json param = new Json("{}");
                param.putInt("blockChainId", SettingsStore.getInstance().getChainCode(context));
                param.putString("data", byte_data);
                param.putBoolean("isHash", false);
                String seed = SettingsStore.getInstance().getSeed();
                // A null seed means either none was set or setSeed rejected a non-matching one,
                // which sets null; the caller then gets the request echoed back with result 0.
                if (seed == null) {
                    log("permExistedWhileAuth isPermLinkAction success seed error  ");
                    Json errorDataAdd = new Json(authorizePerm);
                    errorDataAdd.putInt("result", 0);
                    listener.onError(errorDataAdd.toString());
                    return;
                }
                log("permExistedWhileAuth isPermLinkAction success seed " + seed);

                // An empty seed skips decryption, and the stored private key is used as it is.
                if (!TextUtils.isEmpty(seed)) {
                    // Overwrites the private key on this in-memory record only; nothing is saved
                    // afterwards on this path.
                    data.setPk(CryptoUtils.decrypt(context, data.getPk(), seed));
                }
                param.putString("privateKey", data.getPk());
                // Signs byte_data with the decrypted key for the configured chain code; on tag 0
                // the signature is read from "signature", defaulting to an empty string.
                JSBrige.getInstance().callJS("arbitrarySignature", param, new JsCallback() {
                    @Override
                    public void onResult(int tag, Json data2) {
                        // The result starts from the request fields and adds sign, wallet, ref,
                        // timestamp, publickey and permissions; result 1 marks success and 0 marks
                        // failure.
                        final Json authData = new Json(authorizePerm);
                        log("permExistedWhileAuth isPermLinkAction success authData " + authData.toString() + " signature result" + data2);
                        if (tag == 0) {
                            authData.putString("sign", data2.getString("signature", ""));
                            authData.putString("wallet", authorizePerm.getAccount());
                            authData.putString("ref", AppUtils.APP_NAME);
                            authData.putLong("timestamp", timestamp);
                            authData.putString("publickey", data.getKey());
                            authData.putString("permissions", authorizePerm.getPerm());
                            authData.putInt("result", 1);
                            listener.onSuccess(authData.toString());
                        } else {
                            authData.putInt("result", 0);
                            listener.onError(authData.toString());
                        }
                    }
                });
            }

            @Override
            public void onError(String value) {
                // Unlinked actions, an active or owner permission, a bad parameter or a failed
                // permission lookup all end up here.
                log("permExistedWhileAuth isPermLinkAction fail ");
                // 否则，拉起授权
                authWithWallet(context, data, listener);
            }

            @Override
            public void onCancel(String value) {

            }
        });
    }

    /**
     * The fresh key pair replaces both key fields on data, so after a successful wallet reply the
     * saved record holds the new pair.
     */
    private static void handlePermNotExisted(final Context context, final AccountData data, final TPListener listener) {
        log("permNotExistedWhileAuth");
        data.setPermExisted(false);
        generateKey(context, new JsCallback() {
            @Override
            public void onResult(int tag, Json jsData) {
                log("permNotExistedWhileAuth generate key " + jsData.toString());
                if (tag != 0) {
                    listener.onError(jsData.toString());
                    return;
                }
                data.setKey(jsData.getString("publicKey"));
                data.setPk(jsData.getString("privateKey"));
                authWithWallet(context, data, listener);
            }
        });
    }

    /**
     * Copies the working account data into authorizePerm, serialises it and sends it to the
     * wallet. On success the account is saved and the caller's listener receives the wallet's raw
     * result string.
     */
    private static void authWithWallet(final Context context, final AccountData data, final TPListener listener) {
        if (!initialized) {
            log("authWithWallet sdk not init");
            listener.onError(errorJson("sdk not init").toString());
            return;
        }
        if (authorizePerm == null) {
            log("authWithWallet mAuthorizePerm null");
            if (listener != null) {
                listener.onError(errorJson("param error").toString());
            }
            return;
        }
        authorizePerm.setAccount(data.getAccount());
        authorizePerm.setPerm(data.getPerm());
        authorizePerm.setActions(data.getActions());
        authorizePerm.setPublicKey(data.getKey());
        authorizePerm.setBlockchain(SettingsStore.getInstance().getChainType(context));
        authorizePerm.setSelectAll(data.isSelectAll());
        // The plugin URL is the configured base URL followed by the fixed permission path.
        authorizePerm.setPluginUrl(SettingsStore.getInstance().getPluginUrl(context) + Endpoints.permissionPath);
        authorizePerm.setPermExisted(data.isPermExisted());
        data.setNetType(SettingsStore.getInstance().getNetType(context));
        // The built-in active and owner permissions are requested without a key or actions, and
        // the saved record keeps both key fields empty.
        if (isActiveOrOwner(authorizePerm.getPerm())) {
            authorizePerm.setPublicKey("");
            authorizePerm.setActions(new ArrayList<LinkAction>());
            data.setPk("");
            data.setKey("");
        }
        log("authWithWallet mAuthorizePerm value" + new Json(authorizePerm).toString());

        WalletRequester.getInstance().requestAuth(context, new Json(authorizePerm).toString(), new TPListener() {
            @Override
            public void onSuccess(String result) {
                log("authWithWallet  success" + result);
                //重新获取权限数据
                SessionCache.getInstance().remove(context, data.getAccount());
                Json res = new Json(result);
                data.setAccount(res.getString("wallet", res.getString("account")));
                accountStore.saveAccount(context, data);
                if (listener != null) {
                    listener.onSuccess(result);
                }
            }

            @Override
            public void onError(String data) {
                if (listener != null) {
                    listener.onError(data);
                }
            }

            @Override
            public void onCancel(String data) {
                if (listener != null) {
                    listener.onCancel(data);
                }
            }
        });
    }

    /**
     * A not-init state is reported as tag -1 through the same callback, so callers handle both
     * failures in one place. On success the JS data carries "publicKey" and "privateKey".
     */
    private static void generateKey(final Context context, final JsCallback callback) {
        if (!initialized) {
            log("generateKey  sdk not init");
            callback.onResult(-1, errorJson("sdk not init"));
            return;
        }
        Json json = new Json("{}");
        json.putInt("blockChainId", SettingsStore.getInstance().getChainCode(context));
        JSBrige.getInstance().callJS("generateEosBaseKey", json, callback);
    }

    /**
     * Returns names of saved accounts whose network type equals the current one, in store order;
     * before init the list is empty.
     */
    protected static List<String> getAccounts(final Context context) {
        if (!initialized) {
            log("getAccounts  sdk not init");
            return new ArrayList<String>();
        }
        final List<AccountData> values = accountStore.queryAllAccounts(context);
        log("getAccounts  values " + new Json(values).toString());
        List<String> accounts = new ArrayList<String>();
        for (AccountData item : values) {
            if (item.getNetType() == SettingsStore.getInstance().getNetType(context)) {
                accounts.add(item.getAccount());
            }
        }
        return accounts;
    }

    /**
     * Linear scan that returns the first record matching both name and current network; null
     * before init, for an empty name, or when nothing matches.
     */
    protected static AccountData getAccount(final Context context, final String account) {
        if (!initialized) {
            log("getAccount  sdk not init");
            return null;
        }
        if (TextUtils.isEmpty(account)) {
            log("getAccount  account empty");
            return null;
        }
        final List<AccountData> values = accountStore.queryAllAccounts(context);
        AccountData data = null;
        for (AccountData item : values) {
            if (TextUtils.equals(item.getAccount(), account) && item.getNetType() == SettingsStore.getInstance().getNetType(context)) {
                data = item;
                log("getAccount  value" + new Json(item).toString());
                break;
            }
        }
        return data;
    }

    /**
     * Saves the record as given, without any chain check; before init or with null data the call
     * does nothing.
     */
    protected static void addAccount(final Context context, final AccountData data) {
        if (!initialized) {
            log("addAccount  sdk not init");
            return;
        }
        if (data == null) {
            log("addAccount  data null");
            return;
        }
        accountStore.saveAccount(context, data);
    }

    /**
     * Looser than checkPermExist: success only needs the permission name in the chain list, with
     * no key check. active and owner succeed without a network call, and the list is always
     * fetched, never read from the cache.
     */
    protected static void checkPermAdd(final Context context, final String account, final String perm, final TPListener listener) {
        if (!initialized) {
            log("isPermAddToAccount  sdk not init");
            listener.onError(errorJson("sdk not init").toString());
            return;
        }
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(perm)) {
            log("isPermAddToAccount  account or perm null");
            if (listener != null) {
                listener.onError(errorJson("perm not existed").toString());
            }
            return;
        }
        if (isActiveOrOwner(perm)) {
            log("isPermAddToAccount isActivityOrOwner " + perm);
            if (listener != null) {
                listener.onSuccess("");
            }
            return;
        }
        Json param = new Json("{}");
        param.putString("account_name", account);
        NetApi.getAccountPermissions(context, param.toString())
                .subscribe(new Consumer<Json>() {
                    @Override
                    public void accept(Json data) {
                        // A reply without a "permissions" array parses as an empty list, so the
                        // permission is reported as not existing.
                        String permissions = data.getArray("permissions", "[]").toString();
                        onPermDataForAdd(context, account, perm, permissions, true, listener);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable data) {
                        listener.onError(errorJson("get perm info error").toString());
                    }
                });
    }

    /**
     * Writes the fetched list to the per-account cache, then reports success on the first
     * permission whose name equals perm.
     */
    private static void onPermDataForAdd(Context context, String account, String perm, String permissions, boolean canCache, TPListener listener) {
        Gson gson = new Gson();
        List<Permission> list = gson.fromJson(permissions, new TypeToken<List<Permission>>() {
        }.getType());
        if (canCache) {
            SessionCache.getInstance().put(context, account, permissions);
        }
        for (Permission dataItem : list) {
            if (TextUtils.equals(dataItem.getPermName(), perm)) {
                log("onGetPermDataWhenCheckAdd perm " + perm + " add to " + account);
                listener.onSuccess("");
                return;
            }
        }
        log("onGetPermDataWhenCheckAdd perm " + perm + " not add to " + account);
        listener.onError(errorJson("perm not existed").toString());
    }

    /**
     * Stricter than checkPermAdd: the permission must exist and list the public key of the local
     * record for the current network. A cached list is used when present, avoiding the network
     * call.
     */
    protected static void checkPermExist(final Context context, final String account, final String perm, final TPListener listener) {
        if (!initialized) {
            log("isPermExist sdk not init ");
            listener.onError(errorJson("sdk not init").toString());
            return;
        }

        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(perm)) {
            log("isPermExist account or perm not existed " + account + " " + perm);
            if (listener != null) {
                listener.onError(errorJson("perm not existed").toString());
            }
            return;
        }
        // A cached list is passed on with canCache false, so the cache is not rewritten with its
        // own value.
        String data = SessionCache.getInstance().get(context, account);
        if (TextUtils.isEmpty(data)) {
            Json param = new Json("{}");
            param.putString("account_name", account);
            NetApi.getAccountPermissions(context, param.toString())
                    .subscribe(new Consumer<Json>() {
                        @Override
                        public void accept(Json data) {
                            String permissions = data.getArray("permissions", "[]").toString();
                            onPermDataForExisted(context, account, perm, permissions, true, listener);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable data) {
                            listener.onError(errorJson("get perm info error").toString());
                        }
                    });
        } else {
            onPermDataForExisted(context, account, perm, data, false, listener);
        }
    }

    /**
     * Example: the chain lists perm with keys K1 and K2 and the local key is K2, so the result is
     * success. With key K3 or no local record the result is "perm not existed". The first entry
     * whose name matches decides, and later entries with the same name are ignored.
     */
    private static void onPermDataForExisted(final Context context, final String account, final String perm, String permissions, boolean canCache, TPListener listener) {
        AccountData accountLocal = accountStore.queryAccount(context, account, SettingsStore.getInstance().getNetType(context));
        Gson gson = new Gson();
        List<Permission> list = gson.fromJson(permissions, new TypeToken<List<Permission>>() {
        }.getType());
        if (canCache) {
            SessionCache.getInstance().put(context, account, permissions);
        }
        List<Permission.Key> keys = null;
        for (Permission dataItem : list) {
            // 这个perm存在
            if (TextUtils.equals(dataItem.getPermName(), perm)) {
                // 本地有账户
                if (accountLocal != null) {
                    // Only the keys of the matching permission's required authority are compared
                    // with the local public key.
                    keys = dataItem.getRequiredAuth().getKeys();
                    for (Permission.Key keyItem : keys) {
                        // 且账户包括的公钥存在
                        if (TextUtils.equals(keyItem.getKey(), accountLocal.getKey())) {
                            log("onGetPermDataWhenGetExisted permexisted " + account + " " + perm);
                            listener.onSuccess("");
                            return;
                        }
                    }
                }
                log("onGetPermDataWhenGetExisted not permexisted " + account + " " + perm);
                listener.onError(errorJson("perm not existed").toString());
                return;
            }
        }
        log("onGetPermDataWhenGetExisted not  ssd permexisted " + account + " " + perm);
        listener.onError(errorJson("perm not existed").toString());
    }

    /**
     * An empty account or perm, or a null or empty action list, gives "param error". active and
     * owner give an error with an empty string, which makes handlePermExisted go to the wallet.
     */
    protected static void checkPermLink(final Context context, final String account, final String perm, final List<LinkAction> actions, final TPListener listener) {
        if (!initialized) {
            log("isPermLinkAction sdk not init ");
            listener.onError(errorJson("sdk not init").toString());
            return;
        }

        // The link check needs at least one action; with none, every action being linked would be
        // vacuously true.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(perm) || actions == null || actions.size() == 0) {
            log("isPermLinkAction param error ");
            if (listener != null) {
                listener.onError(errorJson("param error ").toString());
            }
            return;
        }

        if (isActiveOrOwner(perm)) {
            log("isPermLinkAction isActiveOrOwner " + perm);
            if (listener != null) {
                listener.onError("");
            }
            return;
        }

        String data = SessionCache.getInstance().get(context, account);
        if (TextUtils.isEmpty(data)) {
            Json param = new Json("{}");
            param.putString("account_name", account);
            NetApi.getAccountPermissions(context, param.toString())
                    .subscribe(new Consumer<Json>() {
                        @Override
                        public void accept(Json data) {
                            String permissions = data.getArray("permissions", "[]").toString();
                            onPermDataForLink(context, account, perm, permissions, actions, listener);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable data) {
                            listener.onError(errorJson("get perm info error").toString());
                        }
                    });
        } else {
            onPermDataForLink(context, account, perm, data, actions, listener);
        }
    }

    private static boolean isSystemContract(LinkAction actionItem) {
        if (TextUtils.equals(actionItem.getContract(), "eosio.token")
                || TextUtils.equals(actionItem.getContract(), "eosio")) {
            //系统合约
            return true;
        }
        return false;
    }

    /**
     * Sets each requested action's link flag in place on the caller's list, then succeeds only if
     * all flags are true. The fetched or cached list is always written back to the cache.
     */
    private static void onPermDataForLink(Context context, String account, String perm, String permissions, List<LinkAction> actions, TPListener listener) {
        Gson gson = new Gson();
        List<Permission> list = gson.fromJson(permissions, new TypeToken<List<Permission>>() {
        }.getType());
        SessionCache.getInstance().put(context, account, permissions);
        AccountData accountLocal = accountStore.queryAccount(context, account, SettingsStore.getInstance().getNetType(context));
        for (Permission dataItem : list) {
            if (TextUtils.equals(dataItem.getPermName(), perm)) {
                if (accountLocal != null) {
                    List<LinkAction> links = dataItem.getLinkActions();
                    // Example: actions A on "tok.x" and B on "eosio.token", both present among the
                    // permission's link actions. A is marked linked and B unlinked because it is a
                    // system contract, so the result is an error.
                    for (LinkAction actionItem : actions) {
                        boolean actionExist = false;
                        for (LinkAction linkItem : links) {
                            // Matching relies on LinkAction.equals; at the first match the flag is
                            // set and the inner search stops.
                            if (actionItem.equals(linkItem) && !isSystemContract(actionItem)) {
                                actionExist = true;
                                actionItem.setLink(true);
                                break;
                            }
                        }
                        if (!actionExist) {
                            actionItem.setLink(false);
                        }
                    }
                }
            }
        }
        // One unlinked action is enough to fail the whole check.
        boolean isActionLink = true;
        for (LinkAction item : actions) {
            if (!item.isLink()) {
                isActionLink = false;
            }
        }
        if (listener != null) {
            if (!isActionLink) {
                log("onGetPermDataWhenGetLink isActionLink false" + new Json(actions).toString());
                listener.onError("");
            } else {
                log("onGetPermDataWhenGetLink isActionLink true" + new Json(actions).toString());
                listener.onSuccess("");
            }
        }
    }

    /**
     * Fails with "seed error" when no accepted seed is held. A non-empty seed decrypts the private
     * key into the AccountData passed in, which is changed in place. Both outcomes are reported
     * with buildTxResult.
     */
    protected static void pushTransaction(final Context context, final Transaction transaction, final AccountData accountData, final TPListener listener) {
        if (!initialized) {
            log("pushTx sdk not init");
            listener.onError(errorJson("sdk not init").toString());
            return;
        }

        Json actions = new Json(transaction.getActions());
        String seed = SettingsStore.getInstance().getSeed();
        if (seed == null) {
            log("pushTx seed null");
            listener.onError(errorJson("seed error").toString());
            return;
        }
        log("pushTx seed 11 " + seed);
        if (!TextUtils.isEmpty(seed)) {
            accountData.setPk(CryptoUtils.decrypt(context, accountData.getPk(), seed));
        }
        pushActions(context, actions, accountData, new JsCallback() {
            @Override
            public void onResult(int tag, Json data) {
                // Without a listener the push still happens, but its result is dropped.
                if (listener == null) return;
                log("pushTx pushActions " + data.toString()
                        + " transaction " + new Json(transaction));
                if (tag == 0) {
                    listener.onSuccess(buildTxResult(accountData, transaction, tag, data));
                } else {
                    listener.onError(buildTxResult(accountData, transaction, tag, data));
                }
            }
        });
    }

    /**
     * Two stages: InnerWalletManager signs the actions, then the signed JSON is pushed to the
     * node. Tag 0 carries the node reply, and tag -1 carries either the signing error or an error
     * JSON holding the exception message.
     */
    private static void pushActions(final Context context, Json actions, final AccountData data, final JsCallback callback) {
        InnerWalletManager.getInstance().signActions(context, actions, data, new InnerWalletManager.SignListener() {
            @Override
            public void onSignSuccess(Json data) {
                log("pushActions sign " + data.toString());
                NetApi.pushTransaction(context, data.toString())
                        .subscribe(new Consumer<Json>() {
                            @Override
                            public void accept(Json data) {
                                callback.onResult(0, data);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable data) {
                                callback.onResult(-1, errorJson(data.getMessage()));
                            }
                        });
            }

            @Override
            public void onSignFail(Json json) {
                callback.onResult(-1, json);
            }
        });
    }

    /**
     * Tag 0 takes txID from "transaction_id", then "tx_hash", then an empty string, and adds
     * "processed". Tag -1 puts the error JSON text in "message", and any other tag gives "Cancel".
     * result is 1 only for tag 0, otherwise 2.
     */
    private static String buildTxResult(AccountData accountData, Transaction transaction, int tag, Json data) {
        Json txData = new Json("{}");
        if (tag == 0) {
            txData.putString("txID", data.getString("transaction_id", data.getString("tx_hash", "")));
            txData.put("processed", data.getObject("processed", "{}"));
            txData.putString("message", "Success");
        } else if (tag == -1) {
            txData.putString("message", data.toString());
        } else {
            txData.putString("message", "Cancel");
        }
        txData.putString("ref", AppUtils.APP_NAME);
        txData.putString("wallet", accountData.getAccount());
        txData.putString("publickey", accountData.getKey());
        String[] permissions = null;
        String perm = accountData.getPerm();
        if (!TextUtils.isEmpty(perm)) {
            // Splits on a literal pipe, so "active|myperm" becomes ["active","myperm"]; an empty
            // perm leaves the array null.
            permissions = perm.split("\\|");
        }
        txData.put("permissions", new Json(permissions));
        txData.putString("action", transaction.getAction());
        txData.putString("actionId", transaction.getActionId());

        txData.putInt("result", (tag == 0 ? 1 : 2));
        return txData.toString();
    }

    /**
     * Deletes only the record for this name on the current network type; records on other networks
     * stay.
     */
    protected static void clearAuth(Context context, String account) {
        if (!initialized) {
            log("clearAuth sdk not init");
            return;
        }
        accountStore.deleteAccount(account, SettingsStore.getInstance().getNetType(context));
    }

    /**
     * Stores the network type and node URL, then sends the JS bridge the chain code, server URL
     * and chain id read after the new type is stored; the JS result is ignored.
     */
    protected static void updateConfig(final Context context, NetTypeEnum type, final String data) {
        if (!initialized) return;
        SettingsStore.getInstance().setNetType(context, type);
        SettingsStore.getInstance().setNodeUrl(context, data);
        Json param = new Json("{}");
        param.putInt("blockChainId", SettingsStore.getInstance().getChainCode(context));
        param.putString("httpServer", data);
        param.putString("chainId", SettingsStore.getInstance().getCurrentNetValue(context));
        JSBrige.getInstance().callJS("updateEosBaseConfig", param, new JsCallback() {
            @Override
            public void onResult(int tag, Json data) {

            }
        });
    }

    /**
     * A null context leaves the SDK uninitialized. The flag is set last, so an exception in any
     * earlier step keeps every entry point in the not-init state.
     */
    protected static void init(Context context) {
        if (context == null) return;
        SettingsStore.getInstance().setPackageName(context, getAppLabel(context));
        accountStore = new AccountDataManager(context);
        SdkBootstrap.init(context);
        JSBrige.getInstance().init(context);
        initialized = true;
    }

    /**
     * Resolves the application label from its resource id; any exception, such as an unknown
     * package or missing resource, gives null.
     */
    private static String getAppLabel(Context context) {
        try {
            final int id = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.labelRes;
            return context.getResources().getString(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds {"error": msg}; most failures in this class send this object's text to onError.
     */
    protected static Json errorJson(String msg) {
        Json json = new Json("{}");
        json.putString("error", msg);
        return json;
    }

    /**
     * The first call, with no stored digest, stores the SHA-256 hex of the seed, or an empty
     * string for an empty seed. For a non-empty seed it also passes every saved account to
     * updatePrivateKey. Later calls compare digests: a match keeps the seed in memory and returns
     * true, and a mismatch sets it to null so signing and pushTransaction refuse.
     */
    protected static boolean setSeed(final Context context, String seed) {
        if (!initialized) {
            log("setseed sdk not init");
            return false;
        }
        // null is treated as an empty seed, so setSeed(null) on a fresh install stores an empty
        // digest and the next call again takes the first-call branch.
        if (seed == null) {
            seed = "";
        }

        String seedSave = (String) Preferences.get(context, "seed", "");
        if (TextUtils.isEmpty(seedSave)) {
            seedSave = seed;
            if (!TextUtils.isEmpty(seed)) {
                seedSave = CryptoUtils.sha256Hex(seed);
            }
            Preferences.put(context, "seed", seedSave);

            SettingsStore.getInstance().setSeed(seed);
            List<AccountData> accountList = accountStore.queryAllAccounts(context);
            // With an empty seed the saved accounts are left unchanged.
            if (TextUtils.isEmpty(seed)) {
                log("setseed true 11");
                return true;
            }
            for (AccountData item : accountList) {
                accountStore.updatePrivateKey(context, item);
            }
            return true;
        }
        // Only the digest is kept on disk; the plain seed stays in SettingsStore memory.
        if (TextUtils.equals(CryptoUtils.sha256Hex(seed), (String) Preferences.get(context, "seed", ""))) {
            SettingsStore.getInstance().setSeed(seed);
            log("setseed true");
            return true;
        } else {
            SettingsStore.getInstance().setSeed(null);
            log("setseed  false");
            return false;
        }
    }

    /**
     * Runs only when the old seed's digest equals the stored one, and does nothing otherwise, with
     * no result. The new seed and digest are stored before the loop, then each saved private key
     * is decrypted with the old seed and passed to updatePrivateKey.
     */
    protected static void changeSeed(Context context, String seedOld, String seedNew) {
        if (!initialized) {
            return;
        }
        if (TextUtils.equals(CryptoUtils.sha256Hex(seedOld), (String) Preferences.get(context, "seed", ""))) {
            SettingsStore.getInstance().setSeed(seedNew);
            Preferences.put(context, "seed", CryptoUtils.sha256Hex(seedNew));
            List<AccountData> accountList = accountStore.queryAllAccounts(context);
            for (AccountData item : accountList) {
                String pkOld = CryptoUtils.decrypt(context, item.getPk(), seedOld);
                item.setPk(pkOld);
                accountStore.updatePrivateKey(context, item);
            }
        }
    }


    /**
     * Exact, case-sensitive comparison; null and any other name give false.
     */
    private static boolean isActiveOrOwner(String perm) {
        return (TextUtils.equals(perm, "active") || TextUtils.equals(perm, "owner"));
    }

    private static void log(String msg) {
    }
}
