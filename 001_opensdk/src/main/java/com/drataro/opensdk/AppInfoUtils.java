/*
 * Static helpers read the host app's label through PackageManager, check whether the package named
 * in ChainConfig.walletPackage is installed, and convert strings to and from UTF-8 Base64 without
 * line wraps. Each helper catches its own exceptions and returns an empty string or false instead
 * of throwing.
 */
package com.drataro.opensdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import com.drataro.opensdk.config.ChainConfig;

public class AppInfoUtils {
    /** app名字 */
    public static String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // labelRes is 0 when the manifest label is not a string resource; getString then
            // throws, and the catch returns an empty string.
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        }catch (Exception e){
            e.printStackTrace();
            return "";
        }
    }

    public boolean isWalletInstalled(Context context){
        boolean isWalletInstalled = false;
        PackageManager pm = context.getPackageManager();
        try {
            // Only whether the lookup succeeds matters: NameNotFoundException skips the assignment
            // below, so the method returns false.
            pm.getApplicationInfo(ChainConfig.walletPackage, PackageManager.GET_UNINSTALLED_PACKAGES);
            isWalletInstalled = true;
        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }

        return isWalletInstalled;
    }

    public static String base64Encode(String content){
        String result = "";
        try {
            result = Base64.encodeToString(content.getBytes("utf-8"), Base64.NO_WRAP);
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    public static String base64Decode(String content){
        String result = "";
        try {
            // Decoding uses the same NO_WRAP flag as base64Encode, so the two round-trip.
            // Malformed Base64 throws IllegalArgumentException, which the catch turns into the
            // empty result.
            result = new String(Base64.decode(content, Base64.NO_WRAP), "utf-8");
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }
}
