/*
 * Implements a process-wide singleton over the Preferences helper. It persists the selected net
 * type, node URL, caller package name and plugin URL under fixed keys, but keeps the encryption
 * seed only in memory. getChainType, getCurrentNetValue and getChainCode each re-read the stored
 * net type on every call, so all three follow the most recent setNetType.
 */
package com.drataro.opensdk.storage;

import android.content.Context;
import android.text.TextUtils;

import com.drataro.opensdk.base.NetTypeEnum;
import com.drataro.opensdk.config.ChainConfig;
import com.drataro.opensdk.utils.Preferences;

public class SettingsStore {
    private static SettingsStore instance = null;
    public static SettingsStore getInstance(){
        if (instance == null){
            synchronized (SettingsStore.class){
                if (instance == null){
                    instance = new SettingsStore();
                }
            }
        }
        return instance;
    }

    /**
     * Lives only in memory, so it is null at each process start until setSeed is called.
     * AccountDataManager refuses to write while the seed is null and skips encryption when it is
     * empty.
     */
    private String seed = null;

    public void setNetType(Context context, NetTypeEnum netTypeEnum){
        // Stores the enum's numeric value under "blockChain", the same key that getNetType reads
        // with a default of 0.
        Preferences.put(context, "blockChain", netTypeEnum.getValue());
    }

    /**
     * Starts from the EOS label, and only BOS_MAINNET and BOS_TEST switch it to BOS. Example: a
     * stored KYLIN value yields ChainConfig.chainEos.
     */
    public String getChainType(Context context) {
        String chainType = ChainConfig.chainEos;
        NetTypeEnum netTypeEnum = getNetType(context);
        switch (netTypeEnum){
            case EOS_MAINNET:
            case KYLIN:
            case JUNGLE:
                chainType = ChainConfig.chainEos;
                break;
            case BOS_MAINNET:
            case BOS_TEST:
                chainType = ChainConfig.chainBos;
                break;
        }

        return chainType;
    }

    /**
     * Maps each net type to its ChainConfig value, falling back to eosMainnetValue. Because it
     * reads the static fields at call time, a reassigned value is picked up here.
     */
    public String getCurrentNetValue(Context context){
        String netValue = ChainConfig.eosMainnetValue;
        NetTypeEnum netTypeEnum = getNetType(context);
        switch (netTypeEnum){
            case EOS_MAINNET:
                netValue = ChainConfig.eosMainnetValue;
                break;
            case KYLIN:
                netValue = ChainConfig.kylinValue;
                break;
            case JUNGLE:
                netValue = ChainConfig.jungleValue;
                break;
            case BOS_MAINNET:
                netValue = ChainConfig.bosMainnetValue;
                break;
            case BOS_TEST:
                netValue = ChainConfig.bosTestValue;
                break;
        }
        return netValue;
    }

    /**
     * Returns 4 for the three EOS networks and 6 for the two BOS networks. These are the only
     * codes that AccountDataManager.isDataAvailable accepts.
     */
    public int getChainCode(Context context) {
        int chainCode = 4;
        NetTypeEnum netTypeEnum = getNetType(context);
        switch (netTypeEnum){
            case EOS_MAINNET:
            case KYLIN:
            case JUNGLE:
                chainCode = 4;
                break;
            case BOS_MAINNET:
            case BOS_TEST:
                chainCode = 6;
                break;
        }
        return chainCode;
    }

    public NetTypeEnum getNetType(Context context) {
        // The stored object is unboxed to int, so it has to have been saved as an Integer, as
        // setNetType does. When nothing is stored, code 0 is passed to NetTypeEnum.typeOfValue.
        int netTypeCode = (int) Preferences.get(context, "blockChain", 0);
        return NetTypeEnum.typeOfValue(netTypeCode);
    }

    public String getNodeUrl(Context context){
        return (String) Preferences.get(context, "nodeUrl", ChainConfig.emptyValue);
    }

    public void setNodeUrl(Context context, String nodeUrl){
        if (TextUtils.isEmpty(nodeUrl)){
            nodeUrl = ChainConfig.emptyValue;
        }
        Preferences.put(context, "nodeUrl", nodeUrl);
    }

    /**
     * Returns the name saved by setPackageName, or an empty string when none was saved.
     */
    public String getPackageName(Context context, String standardPackage){
        return (String) Preferences.get(context, "packageName", "");
    }

    /**
     * An empty name is ignored, so a name that was saved earlier cannot be cleared through this
     * setter.
     */
    public void setPackageName(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)){
            return;
        }
        Preferences.put(context, "packageName", packageName);
    }

    public void setSeed(String seed){
        this.seed = seed;
    }

    public String getSeed(){
        return this.seed;
    }

    /**
     * Normalizes both a missing and an empty stored value to ChainConfig.emptyValue, so callers
     * see one placeholder for both cases.
     */
    public String getPluginUrl(Context context){
        String pluginUrl = (String) Preferences.get(context, "pluginUrl", ChainConfig.emptyValue);
        if (TextUtils.isEmpty(pluginUrl)){
            pluginUrl = ChainConfig.emptyValue;
        }
        return pluginUrl;
    }

    public void setPluginUrl(Context context, String pluginUrl){
        if (TextUtils.isEmpty(pluginUrl)){
            pluginUrl = ChainConfig.emptyValue;
        }
        Preferences.put(context, "pluginUrl", pluginUrl);
    }
}
