/*
 * Runs TPManager's permission checks, local authorization signing and transaction pushes against
 * the node replacement from SdkTestBase, each call reporting through a Recorder that is awaited on
 * the main loop. Most tests first set a seed and store drataroalice with ALICE_KEY, which the base
 * class notes is on every permission of that account, or with OTHER_KEY, which is on none. The
 * authorize test also needs a node executable with the eosjs module to check the returned
 * signature.
 */
package com.drataro.opensdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.drataro.opensdk.base.NetTypeEnum;
import com.drataro.opensdk.innerwallet.model.AccountData;
import com.drataro.opensdk.innerwallet.model.AuthorizePerm;
import com.drataro.opensdk.innerwallet.model.LinkAction;
import com.drataro.opensdk.net.custom.Json;
import com.drataro.opensdk.simple.model.Transaction;
import com.drataro.opensdk.storage.SettingsStore;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;

public class PermissionTest extends SdkTestBase {
    /**
     * A single eosio.token transfer of 1.0000 EOS from drataroalice, authorized by its active
     * permission, so pushes need the account stored under active.
     */
    private static final String TRANSFER = "[{\"account\":\"eosio.token\",\"name\":\"transfer\","
            + "\"authorization\":[{\"actor\":\"drataroalice\",\"permission\":\"active\"}],"
            + "\"data\":{\"from\":\"drataroalice\",\"to\":\"dratarobob11\",\"quantity\":\"1.0000 EOS\",\"memo\":\"it's a test\"}}]";

    /**
     * Always checks drataroalice's dappperm against the given actions and waits until the listener
     * has answered.
     */
    private Recorder checkLink(LinkAction... actions) throws InterruptedException {
        Recorder recorder = new Recorder();
        TPManager.checkPermLink(app, "drataroalice", "dappperm", Arrays.asList(actions), recorder);
        return recorder.await();
    }

    /**
     * Pushes TRANSFER under action id tx-1 with whatever account getAccount finds under that name
     * for the current net.
     */
    private Recorder push(String account) throws InterruptedException {
        Transaction transaction = new Transaction();
        transaction.setActions(TRANSFER);
        transaction.setActionId("tx-1");
        Recorder recorder = new Recorder();
        TPManager.pushTransaction(app, transaction, TPManager.getAccount(app, account), recorder);
        return recorder.await();
    }

    /**
     * Starts a separate node process that runs eosjs's ecc.verify on the three arguments and
     * prints its boolean; the result is true only when stdout is exactly true, so a script that
     * fails and prints nothing to stdout gives false.
     */
    private static boolean eccVerifies(String signature, String data, String publicKey) throws Exception {
        Process node = new ProcessBuilder("node", "-e",
                "process.stdout.write(String(require('eosjs').modules.ecc.verify(process.argv[1], process.argv[2], process.argv[3])))",
                signature, data, publicKey).start();
        InputStream in = node.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reading to end of stream waits until the process closes its output.
        for (int b = in.read(); b != -1; b = in.read()) {
            out.write(b);
        }
        return out.toString("UTF-8").equals("true");
    }

    @Test
    public void checkPermAddLooksForThePermissionByName() throws Exception {
        Recorder found = new Recorder();
        TPManager.checkPermAdd(app, "drataroalice", "dappperm", found);
        assertEquals("success", found.await().outcome);

        // A name absent from the server's list fails, with the error text perm not existed.
        Recorder missing = new Recorder();
        TPManager.checkPermAdd(app, "drataroalice", "nosuchperm", missing);
        assertEquals("error", missing.await().outcome);
        assertEquals("perm not existed", missing.json().getString("error"));
    }

    @Test
    public void checkPermExistNeedsTheStoredKeyAndIsAnsweredFromTheCache() throws Exception {
        TPManager.setSeed(app, "seed-one");
        // OTHER_KEY is on no permission, so the stored key does not match dappperm and the check
        // fails; this call, made while the plugin server is still set, is the one whose list the
        // later check answers from.
        TPManager.addAccount(app, account("drataroalice", "dappperm", OTHER_KEY, OTHER_PK));
        Recorder otherKey = new Recorder();
        TPManager.checkPermExist(app, "drataroalice", "dappperm", otherKey);
        assertEquals("error", otherKey.await().outcome);

        // no plugin server from here on: only the cached list can answer
        TPManager.setPluginUrl(app, "");
        // Adding the account again with ALICE_KEY changes the stored key, and the same check now
        // succeeds with no server to ask.
        TPManager.addAccount(app, account("drataroalice", "dappperm", ALICE_KEY, ALICE_PK));
        Recorder aliceKey = new Recorder();
        TPManager.checkPermExist(app, "drataroalice", "dappperm", aliceKey);
        assertEquals("success", aliceKey.await().outcome);
    }

    @Test
    public void checkPermLinkNeedsEveryActionLinkedOutsideSystemContracts() throws Exception {
        TPManager.setSeed(app, "seed-one");
        TPManager.addAccount(app, account("drataroalice", "dappperm", ALICE_KEY, ALICE_PK));
        // The test expects play to be linked to dappperm and quit not, so one unlinked action
        // fails the whole set; the eosio.token transfer fails even though ALICE_KEY is on every
        // permission.
        assertEquals("success", checkLink(action("dappcontract", "play")).outcome);
        assertEquals("error", checkLink(action("dappcontract", "play"), action("dappcontract", "quit")).outcome);
        assertEquals("error", checkLink(action("eosio.token", "transfer")).outcome);
    }

    @Test
    public void authorizeSignsLocallyWithALinkedStoredKey() throws Exception {
        TPManager.setSeed(app, "seed-one");
        TPManager.addAccount(app, account("drataroalice", "dappperm", ALICE_KEY, ALICE_PK));
        AuthorizePerm perm = new AuthorizePerm();
        perm.setAccount("drataroalice");
        perm.setPerm("dappperm");
        perm.setActions(Arrays.asList(action("dappcontract", "play")));
        perm.setActionId("42");

        Recorder signed = new Recorder();
        TPManager.authorize(app, perm, signed);
        Json result = signed.await().json();
        assertEquals("success", signed.outcome);
        assertEquals(1, result.getInt("result", 0));
        assertEquals(ALICE_KEY, result.getString("publickey"));
        // The reply's timestamp, the account, actionId 42 and a fixed suffix are joined in that
        // order, and the signature must verify over exactly that text with ALICE_KEY.
        String message = result.getString("timestamp") + "drataroalice" + "42" + "DrataRo";
        assertTrue(eccVerifies(result.getString("sign"), message, ALICE_KEY));
        // No activity was started, so the answer came without handing the request to another app.
        assertNull(shadowOf(app).getNextStartedActivity());

        // A seed that does not match is refused and, as SdkSetupTest shows, leaves no seed held,
        // so the stored key cannot be used and authorize fails with result 0.
        TPManager.setSeed(app, "wrong seed");
        Recorder noSeed = new Recorder();
        TPManager.authorize(app, perm, noSeed);
        assertEquals("error", noSeed.await().outcome);
        assertEquals(0, noSeed.json().getInt("result", -1));
    }

    @Test
    public void pushTransactionIsAcceptedOnlyWithAKeyOfThePermission() throws Exception {
        TPManager.setSeed(app, "seed-one");
        TPManager.addAccount(app, account("drataroalice", "active", ALICE_KEY, ALICE_PK));
        Recorder accepted = push("drataroalice");
        assertEquals("success", accepted.outcome);
        assertEquals(1, accepted.json().getInt("result", 0));
        // Result 1 marks a push the node accepted; the returned txID is checked only by its length
        // of 64 characters.
        assertEquals(64, accepted.json().getString("txID").length());

        // Adding the same account and perm with OTHER_KEY is expected to replace the stored entry,
        // so the next push signs with a key on no permission and the node refuses it with result
        // 2.
        TPManager.addAccount(app, account("drataroalice", "active", OTHER_KEY, OTHER_PK));
        Recorder refused = push("drataroalice");
        assertEquals("error", refused.outcome);
        assertEquals(2, refused.json().getInt("result", 0));
        assertTrue(refused.json().getString("message").contains("signatures do not satisfy"));
    }

    @Test
    public void updateConfigHandsTheNetsChainIdToThePage() throws Exception {
        TPManager.setSeed(app, "seed-one");
        TPManager.addAccount(app, account("drataroalice", "active", ALICE_KEY, ALICE_PK));
        // The account is fetched under KYLIN before switching, since under JUNGLE getAccount finds
        // nothing for it, as SdkSetupTest shows.
        AccountData stored = TPManager.getAccount(app, "drataroalice");

        // the node serves KYLIN: a signature under JUNGLE's chain id does not verify there
        updateConfig(NetTypeEnum.JUNGLE);
        assertEquals(NetTypeEnum.JUNGLE, SettingsStore.getInstance().getNetType(app));
        Transaction transaction = new Transaction();
        transaction.setActions(TRANSFER);
        Recorder underJungle = new Recorder();
        TPManager.pushTransaction(app, transaction, stored, underJungle);
        assertEquals("error", underJungle.await().outcome);
        assertTrue(underJungle.json().getString("message").contains("signatures do not satisfy"));

        updateConfig(NetTypeEnum.KYLIN);
        assertEquals(NetTypeEnum.KYLIN, SettingsStore.getInstance().getNetType(app));
        // Switching back also points the node URL at the replacement, so the push reaches the node
        // that serves KYLIN.
        assertEquals(node.getUrl(), SettingsStore.getInstance().getNodeUrl(app));
        assertEquals("success", push("drataroalice").outcome);

        // a reloaded page gets the stored net's config on its own
        TPManager.init(app);
        // As in initSdk, this call only waits until the reloaded page answers; no updateConfig
        // follows it before the push.
        callJS("generateEosBaseKey", new Json("{}"), 20000);
        assertEquals("success", push("drataroalice").outcome);
    }
}
