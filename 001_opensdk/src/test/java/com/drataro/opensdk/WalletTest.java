/*
 * Drives TPManager.authorize from request to answer. The SDK starts an Intent for the wallet
 * package carrying the host's packageName and a "param" JSON, and WalletStandIn hands that Intent
 * back to the test. WalletStandIn.answer then replies by starting TPAssistActivity with the answer
 * JSON, after which the Recorder's outcome is read. The tests pin down which key goes out and what
 * gets stored: a new key pair for a keyless account, none for the active permission, and storage
 * under the name the wallet returns. Results 1, 2 and 0 map to success, cancel and error.
 */
package com.drataro.opensdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.drataro.opensdk.innerwallet.model.AccountData;
import com.drataro.opensdk.innerwallet.model.AuthorizePerm;
import com.drataro.opensdk.net.custom.Json;
import com.drataro.opensdk.stubs.MainLoop;
import com.drataro.opensdk.stubs.WalletStandIn;
import com.drataro.opensdk.utils.CryptoUtils;

import org.junit.Test;

import java.util.Arrays;

public class WalletTest extends SdkTestBase {
    /**
     * Set by sendToWallet so that a test can read the extras beside "param".
     */
    private Intent request;

    /**
     * Every request names dappcontract::play and action id 7, so only the account and the
     * permission vary between tests.
     */
    private AuthorizePerm perm(String account, String perm) {
        AuthorizePerm authorizePerm = new AuthorizePerm();
        authorizePerm.setAccount(account);
        authorizePerm.setPerm(perm);
        authorizePerm.setActions(Arrays.asList(action("dappcontract", "play")));
        authorizePerm.setActionId("7");
        return authorizePerm;
    }

    /** authorize, up to the request that the wallet stand-in receives. */
    private Json sendToWallet(AuthorizePerm perm, Recorder recorder) throws InterruptedException {
        TPManager.authorize(app, perm, recorder);
        // takeRequest pops the next started activity and gives null when it is not for the wallet
        // package, so other started activities are dropped while the loop runs the main looper
        // until the wallet's request appears.
        MainLoop.runUntil(() -> (request = WalletStandIn.takeRequest(app)) != null);
        return new Json(request.getStringExtra("param"));
    }

    @Test
    public void withoutTheWalletAuthorizeEndsInError() throws Exception {
        Recorder recorder = new Recorder();
        TPManager.authorize(app, perm("", "dappperm"), recorder);
        assertEquals("error", recorder.await().outcome);
        // No Intent reaches the wallet package when it is not installed.
        assertNull(WalletStandIn.takeRequest(app));
    }

    @Test
    public void aNamedAccountWithoutAStoredKeyGetsANewKeyFromTheWallet() throws Exception {
        WalletStandIn.install(app);
        TPManager.setSeed(app, "seed-one");
        Recorder recorder = new Recorder();
        Json sent = sendToWallet(perm("dratarobob11", "dappperm"), recorder);
        assertEquals(app.getPackageName(), request.getStringExtra("packageName"));
        assertEquals("dratarobob11", sent.getString("account"));
        assertEquals("dappperm", sent.getString("perm"));
        assertEquals("authorize", sent.getString("action"));
        assertTrue(sent.getString("actions").contains("\"contract\":\"dappcontract\""));
        assertEquals("EOS", sent.getString("blockchain"));
        // The request points the wallet at the get_permission path of the server behind
        // node.getUrl().
        assertEquals(node.getUrl() + "/v1/info/get_permission", sent.getString("pluginUrl"));
        String publicKey = sent.getString("publicKey");
        assertTrue(publicKey.startsWith("EOS"));

        WalletStandIn.answer(app, "{\"result\":1,\"wallet\":\"dratarobob11\"}");
        assertEquals("success", recorder.await().outcome);
        AccountData stored = TPManager.getAccount(app, "dratarobob11");
        assertEquals(publicKey, stored.getKey());
        // The private key is stored encrypted under the seed set above; decrypting with that seed
        // gives text starting with 5.
        assertTrue(CryptoUtils.decrypt(app, stored.getPk(), "seed-one").startsWith("5"));
    }

    @Test
    public void anEmptyAccountIsStoredUnderTheNameTheWalletGives() throws Exception {
        WalletStandIn.install(app);
        TPManager.setSeed(app, "seed-one");
        Recorder first = new Recorder();
        String firstKey = sendToWallet(perm("", "dappperm"), first).getString("publicKey");
        WalletStandIn.answer(app, "{\"result\":1,\"wallet\":\"dratarocarol\"}");
        assertEquals("success", first.await().outcome);
        // The account sent was empty, so the key can be found only under the name from the
        // wallet's answer.
        assertEquals(firstKey, TPManager.getAccount(app, "dratarocarol").getKey());

        Recorder second = new Recorder();
        String secondKey = sendToWallet(perm("", "dappperm"), second).getString("publicKey");
        assertTrue(secondKey.startsWith("EOS"));
        // Each wallet request for a keyless account gets a newly made key, so the second key
        // differs from the first.
        assertNotEquals(firstKey, secondKey);
        TPAssistActivity activity = WalletStandIn.answer(app, "{\"result\":2}");
        assertEquals("cancel", second.await().outcome);
        // Result 2 maps to cancel, and the answering TPAssistActivity finishes itself.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void activeSendsNoKeyAndStoresNone() throws Exception {
        WalletStandIn.install(app);
        TPManager.setSeed(app, "seed-one");
        Recorder granted = new Recorder();
        Json sent = sendToWallet(perm("drataroalice", "active"), granted);
        // For active no public key is sent and the action list goes out empty, although perm() set
        // one action.
        assertEquals("", sent.getString("publicKey"));
        assertEquals("[]", sent.getString("actions"));
        WalletStandIn.answer(app, "{\"result\":1,\"wallet\":\"drataroalice\"}");
        assertEquals("success", granted.await().outcome);
        // A granted active permission still leaves nothing stored for the account.
        assertNull(TPManager.getAccount(app, "drataroalice"));

        Recorder refused = new Recorder();
        sendToWallet(perm("drataroalice", "active"), refused);
        WalletStandIn.answer(app, "{\"result\":0}");
        // Result 0 maps to error.
        assertEquals("error", refused.await().outcome);
    }
}
