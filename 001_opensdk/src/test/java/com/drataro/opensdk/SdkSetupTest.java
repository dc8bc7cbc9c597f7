/*
 * Checks SDK setup: the script bundle unpacked by init, the page bridge's error and timeout
 * answers, accounts kept per net type, and how seeds encrypt and re-encrypt stored private keys.
 * Each test starts from the state SdkTestBase prepares, with the page loaded under KYLIN.
 */
package com.drataro.opensdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.drataro.opensdk.base.NetTypeEnum;
import com.drataro.opensdk.net.custom.Json;
import com.drataro.opensdk.storage.SettingsStore;
import com.drataro.opensdk.stubs.MainLoop;
import com.drataro.opensdk.utils.CryptoUtils;
import com.drataro.opensdk.utils.JSBrige;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

public class SdkSetupTest extends SdkTestBase {

    @Test
    public void initUnpacksTheScriptBundleAndLoadsThePage() throws Exception {
        // SdkBootstrap unzips the bundle into compress/ under the files dir, which is where these
        // two files must land for the page to load.
        assertTrue(new File(app.getFilesDir(), "compress/main.html").isFile());
        assertTrue(new File(app.getFilesDir(), "compress/eos.min.js").isFile());
        assertEquals("OpenSDK", SettingsStore.getInstance().getPackageName(app, null));
        // A generated key pair answering with tag 0 and an EOS-prefixed public key shows the page
        // has loaded and runs its scripts.
        Json key = callJS("generateEosBaseKey", new Json("{}"), 20000);
        assertEquals(0, key.getInt("tag", -1));
        assertTrue(key.getString("publicKey").startsWith("EOS"));
    }

    @Test
    public void callJSRefusesBadParamsAndTimesOutWithoutAnAnswer() throws Exception {
        // An empty function name gets an error answer rather than waiting out the 20000 ms
        // timeout, so the bridge checks its arguments before calling the page.
        Json bad = callJS("", new Json("{}"), 20000);
        assertEquals(-1, bad.getInt("tag", 0));
        assertEquals("Params error please check", bad.getString("error"));

        // JSON.parse takes the params and returns, so the page never answers
        final Json[] answer = new Json[1];
        JSBrige.getInstance().callJS("JSON.parse", new Json("{}"), 1000, (tag, data) -> answer[0] = data);
        // Each round advances the main looper's clock by one second, letting the 1000 ms timeout
        // come due on it.
        MainLoop.runUntil(() -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return answer[0] != null;
        });
        assertEquals("opt timeout, please try again later ", answer[0].getString("error"));

        // a page that never loads: the call gives up once the bridge has waited for it
        new File(app.getFilesDir(), "compress/main.html").delete();
        // Reinitialising the bridge after deleting main.html leaves no page to load, and the
        // answer is Init error rather than the timeout message.
        JSBrige.getInstance().init(app);
        Json notReady = callJS("generateEosBaseKey", new Json("{}"), 20000);
        assertEquals(-1, notReady.getInt("tag", 0));
        assertEquals("Init error", notReady.getString("error"));
    }

    @Test
    public void accountsAreKeptPerNetType() throws Exception {
        assertTrue(TPManager.setSeed(app, "seed-one"));
        TPManager.addAccount(app, account("drataroalice", "dappperm", ALICE_KEY, ALICE_PK));
        assertEquals(Collections.singletonList("drataroalice"), TPManager.getAccounts(app));
        assertEquals(ALICE_PK, CryptoUtils.decrypt(app, TPManager.getAccount(app, "drataroalice").getPk(), "seed-one"));

        // Under JUNGLE the KYLIN account is neither listed nor found, and clearAuth on that name
        // must not throw.
        updateConfig(NetTypeEnum.JUNGLE);
        assertEquals(Collections.emptyList(), TPManager.getAccounts(app));
        assertNull(TPManager.getAccount(app, "drataroalice"));
        TPManager.clearAuth(app, "drataroalice");

        updateConfig(NetTypeEnum.KYLIN);
        // Back under KYLIN the account is still listed, so the clearAuth under JUNGLE did not
        // touch it; the one below under KYLIN removes it.
        assertEquals(Arrays.asList("drataroalice"), TPManager.getAccounts(app));
        TPManager.clearAuth(app, "drataroalice");
        assertNull(TPManager.getAccount(app, "drataroalice"));
    }

    @Test
    public void firstSeedEncryptsStoredKeysLaterSeedsAreChecked() {
        // Until the first seed is set, the private key is stored exactly as given.
        assertTrue(TPManager.setSeed(app, ""));
        TPManager.addAccount(app, account("drataroalice", "dappperm", ALICE_KEY, ALICE_PK));
        assertEquals(ALICE_PK, TPManager.getAccount(app, "drataroalice").getPk());

        // The first seed encrypts the key already stored, which then decrypts with that seed.
        assertTrue(TPManager.setSeed(app, "seed-one"));
        String encrypted = TPManager.getAccount(app, "drataroalice").getPk();
        assertNotEquals(ALICE_PK, encrypted);
        assertEquals(ALICE_PK, CryptoUtils.decrypt(app, encrypted, "seed-one"));

        // Setting the same seed again is accepted; a different one is refused and clears the seed
        // held in SettingsStore.
        assertTrue(TPManager.setSeed(app, "seed-one"));
        assertFalse(TPManager.setSeed(app, "seed-two"));
        assertNull(SettingsStore.getInstance().getSeed());

        // changeSeed takes the current seed and re-encrypts the stored key, after which the new
        // seed is accepted and decrypts it.
        TPManager.changeSeed(app, "seed-one", "seed-two");
        assertTrue(TPManager.setSeed(app, "seed-two"));
        assertEquals(ALICE_PK, CryptoUtils.decrypt(app, TPManager.getAccount(app, "drataroalice").getPk(), "seed-two"));
    }
}
