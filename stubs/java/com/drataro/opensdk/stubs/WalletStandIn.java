package com.drataro.opensdk.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.drataro.opensdk.TPAssistActivity;
import com.drataro.opensdk.config.ChainConfig;

import org.robolectric.Robolectric;

/**
 * Stand-in for the wallet app, another program: installed on the shadow PackageManager, it reads
 * the request Intent back and answers the way the wallet does, by starting TPAssistActivity with
 * the answer JSON under "data".
 */
public class WalletStandIn {

    public static void install(Application app) {
        PackageInfo info = new PackageInfo();
        info.packageName = ChainConfig.walletPackage;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = ChainConfig.walletPackage;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** The request Intent sent to the wallet, or null when none was started. */
    public static Intent takeRequest(Application app) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent != null && ChainConfig.walletPackage.equals(intent.getPackage()) ? intent : null;
    }

    public static TPAssistActivity answer(Application app, String answerJson) {
        Intent intent = new Intent(app, TPAssistActivity.class).putExtra("data", answerJson);
        return Robolectric.buildActivity(TPAssistActivity.class, intent).create().get();
    }
}
