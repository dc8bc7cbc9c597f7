/*
 * Holds constants shared across the SDK: chain type labels, the empty-value placeholder that the
 * storage classes use for missing data, the wallet package checked by AppInfoUtils, asset names,
 * and one hex value per network. SettingsStore.getCurrentNetValue selects among those per-network
 * values.
 */
package com.drataro.opensdk.config;

import com.drataro.opensdk.BuildConfig;

public class ChainConfig {
    public static final String sdkVersion = BuildConfig.VERSION_NAME;
    public static final String chainEos = "EOS";
    public static final String chainBos = "BOS";
    public static final String emptyValue = "";
    public static final String walletPackage = "vip.mytokenpocket";

    public static final String dataLibraryName = "data.so";
    public static final String pluginPageUrl = "file:///android_asset/web3.html";

    /**
     * The five network values are public static but not final, so any caller can reassign them at
     * runtime. SettingsStore re-reads them on every call, so a reassignment takes effect
     * immediately.
     */
    public static String eosMainnetValue = "aca376f206b8fc25a6ed44dbdc66547c36c6c33e3a119ffbeaef943642f0e906";
    public static String kylinValue = "5fff1dae8dc8e2fc4d5b23b2c7665c97f9e9d8edf2b6485a86ba311c25639191";
    public static String jungleValue = "e70aaab8997e1dfce58fbfac80cbbb8fecec7b99cf982a9444273cbc64c41473";
    public static String bosMainnetValue = "d5a3d18fbb3c084e3b1f3fa98c21014b5f3db536cc15d08f9f6479517c6a3d86";
    public static String bosTestValue = "33cc2426f1b258ef8c798c34c0360b31732ea27a2d7e35a65797850a86d1ba85";
}
