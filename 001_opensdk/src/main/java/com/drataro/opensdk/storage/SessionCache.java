/*
 * Keeps a process-wide in-memory key/value store in two maps, cache and tempCache. Every key gets
 * a suffix with the chain type that SettingsStore derives from the stored net type. As a result,
 * the same key holds separate values for EOS and BOS networks, and switching to the other chain
 * hides the first chain's entries until you switch back.
 */
package com.drataro.opensdk.storage;

import android.content.Context;
import android.text.TextUtils;

import com.drataro.opensdk.config.ChainConfig;

import java.util.HashMap;
import java.util.Map;

public class SessionCache {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static SessionCache instance = null;
    public static SessionCache getInstance(){
        if (instance == null){
            synchronized (SessionCache.class){
                if (instance == null){
                    instance = new SessionCache();
                }
            }
        }
        return instance;
    }

    private Map<String, String> cache = new HashMap<>();
    private Map<String, String> tempCache = new HashMap<>();

    public void put(Context context, String key, String value){
        if (TextUtils.isEmpty(key)){
            return;
        }
        // An empty or null value is replaced with ChainConfig.emptyValue, so get returns that
        // placeholder rather than null for such an entry.
        if (TextUtils.isEmpty(value)){
            value = ChainConfig.emptyValue;
        }
        String type = SettingsStore.getInstance().getChainType(context);
        // Example: key "session" saved while KYLIN is selected is stored as "sessionEOS", and the
        // same key on BOS_TEST becomes "sessionBOS".
        cache.put(key + type, value);
    }

    /**
     * An empty key returns ChainConfig.emptyValue, while a key that was never stored returns null,
     * so callers must handle both cases.
     */
    public String get(Context context, String key){
        if (TextUtils.isEmpty(key)){
            return ChainConfig.emptyValue;
        }
        String type = SettingsStore.getInstance().getChainType(context);
        return cache.get(key + type);
    }

    public void remove(Context context, String key){
        if (TextUtils.isEmpty(key)){
            return;
        }
        String type = SettingsStore.getInstance().getChainType(context);
        cache.remove(key + type);
    }

    public String getTemp(Context context, String key){
        if (TextUtils.isEmpty(key)){
            return ChainConfig.emptyValue;
        }
        String type = SettingsStore.getInstance().getChainType(context);
        return tempCache.get(key + type);
    }

    /**
     * Unlike put, this stores a null or empty value unchanged and returns the previous value for
     * the suffixed key, or null, as HashMap.put does.
     */
    public String putTemp(Context context, String key, String value){
        if (TextUtils.isEmpty(key)){
            return ChainConfig.emptyValue;
        }
        String type = SettingsStore.getInstance().getChainType(context);
        return tempCache.put(key + type, value);
    }
}
