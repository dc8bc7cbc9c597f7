/*
 * Walks one host app session through TPManager in a single test. It runs init and setSeed, points
 * both the KYLIN node and the plugin server at one NodeReplacement, and adds an account that
 * already has a key pair. Then it lists accounts, runs two permission checks and an authorize that
 * needs no wallet. Next it installs WalletStandIn, runs an authorize that goes through the wallet,
 * and ends with a transfer. Each asynchronous call gets a new Printer and is awaited before the
 * next call starts, so the printed lines stay in call order.
 */
package com.drataro.opensdk.example;

import android.app.Application;
import android.content.Intent;

import com.drataro.opensdk.TPListener;
import com.drataro.opensdk.TPManager;
import com.drataro.opensdk.base.NetTypeEnum;
import com.drataro.opensdk.config.ChainConfig;
import com.drataro.opensdk.innerwallet.model.AccountData;
import com.drataro.opensdk.innerwallet.model.AuthorizePerm;
import com.drataro.opensdk.innerwallet.model.LinkAction;
import com.drataro.opensdk.simple.model.Transaction;
import com.drataro.opensdk.stubs.MainLoop;
import com.drataro.opensdk.stubs.NodeReplacement;
import com.drataro.opensdk.stubs.WalletStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

/**
 * Plays the host app under Robolectric: each call of the SDK through TPManager, against the node
 * replacement (KYLIN) and the wallet stand-in from stubs/, printing each call and its result.
 */
@RunWith(RobolectricTestRunner.class)
public class HostAppExample {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Prints the outcome of one call once the main loop has delivered it. */
    private static class Printer implements TPListener {
        /**
         * Stays null until the first callback arrives, and await polls it; a used Printer would
         * return at once, which is why each call gets a new one.
         */
        private String outcome;

        public void onSuccess(String data) {
            print("onSuccess", data);
        }

        public void onError(String data) {
            print("onError", data);
        }

        public void onCancel(String data) {
            print("onCancel", data);
        }

        private void print(String outcome, String data) {
            this.outcome = outcome;
            System.out.println("   <- " + outcome + " " + data);
        }

        void await() throws InterruptedException {
            // Runs the main looper in steps and fails after about 30 seconds if no callback came.
            MainLoop.runUntil(() -> outcome != null);
        }
    }

    private static void call(String what) {
        System.out.println("-> " + what);
    }

    private static List<LinkAction> play() {
        LinkAction play = new LinkAction();
        play.setContract("dappcontract");
        play.setAction("play");
        // A new single-element, immutable list is built on each call.
        return Collections.singletonList(play);
    }

    private static AuthorizePerm perm(String account) {
        AuthorizePerm perm = new AuthorizePerm();
        perm.setAccount(account);
        perm.setPerm("dappperm");
        perm.setActions(play());
        perm.setActionId("example-1");
        return perm;
    }

    @Test
    public void run() throws Exception {
        // The server serves the KYLIN chain id, and closing it at the end of the block ends its
        // process even when a call throws.
        try (NodeReplacement node = new NodeReplacement(ChainConfig.kylinValue)) {
            call("init");
            TPManager.init(app);
            call("setSeed(\"host seed\")");
            System.out.println("   <- " + TPManager.setSeed(app, "host seed"));
            call("updateConfig(KYLIN, " + node.getUrl() + ") and setPluginUrl(" + node.getUrl() + ")");
            TPManager.updateConfig(app, NetTypeEnum.KYLIN, node.getUrl());
            // The same server answers both node requests and plugin requests.
            TPManager.setPluginUrl(app, node.getUrl());

            AccountData alice = new AccountData();
            alice.setAccount("drataroalice");
            alice.setPerm("dappperm");
            alice.setKey("EOS8Xdqn6pphUBhStbEnu2bnjBsVTJm3NC6pxzFUQEv796LMThk2y");
            alice.setPk("5JqWyK7GbCtkRJAySNyWrrz7YsRkVC37JRn4uWLsPqCstiUBzVJ");
            alice.setNetType(NetTypeEnum.KYLIN);
            call("addAccount(drataroalice, dappperm, " + alice.getKey() + ")");
            // Alice's key and private key are given directly, so the later authorize for her can
            // use the stored key, as its label says.
            TPManager.addAccount(app, alice);
            call("getAccounts");
            System.out.println("   <- " + TPManager.getAccounts(app));

            Printer printer = new Printer();
            call("checkPermExist(drataroalice, dappperm)");
            TPManager.checkPermExist(app, "drataroalice", "dappperm", printer);
            printer.await();
            printer = new Printer();
            call("checkPermLink(drataroalice, dappperm, [dappcontract::play])");
            TPManager.checkPermLink(app, "drataroalice", "dappperm", play(), printer);
            printer.await();

            printer = new Printer();
            call("authorize(drataroalice, dappperm): stored key, linked -> local signature");
            // WalletStandIn is not installed yet, so this call can succeed only on a path that
            // needs no wallet; an authorize that must reach the wallet ends in onError instead, as
            // WalletTest shows.
            TPManager.authorize(app, perm("drataroalice"), printer);
            printer.await();

            WalletStandIn.install(app);
            printer = new Printer();
            call("authorize(dratarobob11, dappperm): no stored key -> new key pair -> wallet");
            TPManager.authorize(app, perm("dratarobob11"), printer);
            // A one-element array lets the lambda store the Intent, since a lambda may capture
            // only effectively final locals.
            final Intent[] request = new Intent[1];
            MainLoop.runUntil(() -> (request[0] = WalletStandIn.takeRequest(app)) != null);
            System.out.println("   wallet got " + request[0].getStringExtra("param"));
            // Result 1 with the wallet name completes the authorize, so dratarobob11 is expected
            // in the next getAccounts.
            WalletStandIn.answer(app, "{\"result\":1,\"wallet\":\"dratarobob11\"}");
            printer.await();
            call("getAccounts");
            System.out.println("   <- " + TPManager.getAccounts(app));

            // The actions are raw JSON text: one eosio.token transfer of 1.0000 EOS from
            // drataroalice to dratarobob11 under alice's active permission, pushed with the
            // AccountData stored for drataroalice.
            Transaction transfer = new Transaction();
            transfer.setActionId("example-2");
            transfer.setActions("[{\"account\":\"eosio.token\",\"name\":\"transfer\","
                    + "\"authorization\":[{\"actor\":\"drataroalice\",\"permission\":\"active\"}],"
                    + "\"data\":{\"from\":\"drataroalice\",\"to\":\"dratarobob11\",\"quantity\":\"1.0000 EOS\",\"memo\":\"example\"}}]");
            printer = new Printer();
            call("pushTransaction " + transfer.getActions());
            TPManager.pushTransaction(app, transfer, TPManager.getAccount(app, "drataroalice"), printer);
            printer.await();
        }
    }
}
