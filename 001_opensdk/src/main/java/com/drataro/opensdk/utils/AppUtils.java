/*
 * Small static helpers: a constant app name, an empty string, the current Unix time in whole
 * seconds, and opening a URL through a view intent.
 */
package com.drataro.opensdk.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class AppUtils {

    public static final String APP_NAME = "DrataRo";

    public static String getEmptyString() {
        return "";
    }

    public static long getCurrentTimeSeconds() {
        // Integer division truncates, so 12,999 ms gives 12 seconds.
        return System.currentTimeMillis() / 1000;
    }

    public static void openUrl(Context context, String url) {
        // A null or empty URL starts nothing.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        Intent data = new Intent(Intent.ACTION_VIEW, uri);//Intent.ACTION_VIEW是隐式意图
        context.startActivity(data);
    }
}
