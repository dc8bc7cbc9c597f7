package com.drataro.opensdk;

import com.drataro.opensdk.base.NetTypeEnum;
import com.drataro.opensdk.config.ChainConfig;
import com.drataro.opensdk.innerwallet.model.AccountData;
import com.drataro.opensdk.innerwallet.model.LinkAction;
import com.drataro.opensdk.net.custom.Json;
import com.drataro.opensdk.stubs.MainLoop;
import com.drataro.opensdk.stubs.NodeReplacement;
import com.drataro.opensdk.utils.JSBrige;

import android.app.Application;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;

/**
 * Plays the host app: the node replacement serves KYLIN; each test starts from TPManager.init
 * and updateConfig(KYLIN) on a fresh app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /** On every permission of drataroalice in stubs/permissions.json. */
    static final String ALICE_PK = "5JqWyK7GbCtkRJAySNyWrrz7YsRkVC37JRn4uWLsPqCstiUBzVJ";
    static final String ALICE_KEY = "EOS8Xdqn6pphUBhStbEnu2bnjBsVTJm3NC6pxzFUQEv796LMThk2y";
    /** On no permission. */
    static final String OTHER_PK = "5JM9zFo7dG1StedZMwEdFTNZthetWJch9tGUodGYF72JAaxrxC8";
    static final String OTHER_KEY = "EOS5iuQNQJQ88YtEDWT4AoCxKgA5AuwWppUALJGdTCgTrWVSkk25m";

    static NodeReplacement node;
    Application app;

    @BeforeClass
    public static void startNode() throws IOException {
        node = new NodeReplacement(ChainConfig.kylinValue);
    }

    @AfterClass
    public static void stopNode() {
        node.close();
    }

    @Before
    public void initSdk() throws InterruptedException {
        app = RuntimeEnvironment.getApplication();
        TPManager.init(app);
        // the page has loaded once it answers; calls made before then wait for it in any order
        callJS("generateEosBaseKey", new Json("{}"), 20000);
        updateConfig(NetTypeEnum.KYLIN);
        TPManager.setPluginUrl(app, node.getUrl());
    }

    /** A call to the page and its answer, with the answer's tag under "tag". */
    static Json callJS(String function, Json params, long timeout) throws InterruptedException {
        final Json[] answer = new Json[1];
        JSBrige.getInstance().callJS(function, params, timeout, (tag, data) -> {
            data.putInt("tag", tag);
            answer[0] = data;
        });
        MainLoop.runUntil(() -> answer[0] != null);
        return answer[0];
    }

    /** updateConfig, then lets its call reach the page before a later one. */
    void updateConfig(NetTypeEnum type) throws InterruptedException {
        TPManager.updateConfig(app, type, node.getUrl());
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
    }

    static AccountData account(String name, String perm, String key, String pk) {
        AccountData data = new AccountData();
        data.setAccount(name);
        data.setPerm(perm);
        data.setKey(key);
        data.setPk(pk);
        data.setNetType(NetTypeEnum.KYLIN);
        return data;
    }

    static LinkAction action(String contract, String name) {
        LinkAction action = new LinkAction();
        action.setContract(contract);
        action.setAction(name);
        return action;
    }

    /** What a TPListener heard: its outcome and data, once the main loop has delivered it. */
    static class Recorder implements TPListener {
        String outcome;
        String data;

        @Override
        public void onSuccess(String data) {
            record("success", data);
        }

        @Override
        public void onError(String data) {
            record("error", data);
        }

        @Override
        public void onCancel(String data) {
            record("cancel", data);
        }

        private void record(String outcome, String data) {
            this.outcome = outcome;
            this.data = data;
        }

        Recorder await() throws InterruptedException {
            MainLoop.runUntil(() -> outcome != null);
            return this;
        }

        Json json() {
            return new Json(data);
        }
    }
}
