/*
 * Checks the helper classes one at a time under Robolectric: app name and wallet detection, Base64
 * text round trips, opening a URL as a view Intent, copying, zipping, unzipping and deleting files
 * under the files directory, typed preferences, and SHA-256 with seed-based encryption. The wallet
 * check depends on WalletStandIn.install registering the wallet package with the shadow
 * PackageManager. The crypto test depends on encrypt leaving a "salt" file in the files directory,
 * which it reads back to build a ciphertext by hand.
 */
package com.drataro.opensdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.drataro.opensdk.stubs.WalletStandIn;
import com.drataro.opensdk.utils.AppUtils;
import com.drataro.opensdk.utils.CryptoUtils;
import com.drataro.opensdk.utils.FileUtils;
import com.drataro.opensdk.utils.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void appInfoUtils() {
        assertEquals("OpenSDK", AppInfoUtils.getAppName(app));
        // False at first because nothing has registered the wallet package yet;
        // WalletStandIn.install then adds it to the shadow PackageManager.
        assertFalse(new AppInfoUtils().isWalletInstalled(app));
        WalletStandIn.install(app);
        assertTrue(new AppInfoUtils().isWalletInstalled(app));
        // The é checks that encode and decode agree on the character set, and the encoded text
        // must carry no newline, not even a trailing one.
        String encoded = AppInfoUtils.base64Encode("{\"memo\":\"héllo\"}");
        assertFalse(encoded.contains("\n"));
        assertEquals("{\"memo\":\"héllo\"}", AppInfoUtils.base64Decode(encoded));
        // Null input gives an empty string rather than an exception.
        assertEquals("", AppInfoUtils.base64Encode(null));
    }

    @Test
    public void openUrlStartsAViewIntentUnlessEmpty() {
        // An empty URL starts nothing, so the shadow's queue of started activities stays empty and
        // the next pop returns null.
        AppUtils.openUrl(app, "");
        assertNull(shadowOf(app).getNextStartedActivity());
        AppUtils.openUrl(app.getApplicationContext(), "https://example.org/a");
        // getNextStartedActivity removes the Intent from the queue, so each started activity is
        // seen once.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.org/a", intent.getDataString());
    }

    @Test
    public void fileUtilsCopyZipUnzipAndDelete() throws Exception {
        // Paths are joined by plain concatenation, so getFilesDirPath must return a path that ends
        // with a separator.
        String dir = FileUtils.getFilesDirPath(app);
        // The asset data.so is an archive with main.html at its top level, as the unzip below
        // shows.
        FileUtils.copyAsset(app, "data.so", dir + "copy/data.so");
        FileUtils.unzip(new File(dir + "copy/data.so"), dir + "unzipped");
        assertTrue(new File(dir + "unzipped/main.html").isFile());

        File source = new File(dir + "tree/inner");
        source.mkdirs();
        Files.write(new File(source, "a.txt").toPath(), "alpha".getBytes("UTF-8"));
        // The explicit "tree/" entry goes in first, then zipDirectory is called with an empty
        // prefix, and the file is expected back at tree/inner/a.txt. The try-with-resources closes
        // the stream before unzipping, which writes the archive's central directory; a reader
        // needs that directory.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(dir + "tree.zip"))) {
            zip.putNextEntry(new ZipEntry("tree/"));
            zip.closeEntry();
            FileUtils.zipDirectory(new File(dir + "tree"), zip, "");
        }
        FileUtils.unzip(new File(dir + "tree.zip"), dir + "back");
        File back = new File(dir + "back", "tree/inner/a.txt");
        assertEquals("alpha", new String(Files.readAllBytes(back.toPath()), "UTF-8"));

        // deleteRecursively must remove a directory that still holds a subdirectory and a file.
        FileUtils.deleteRecursively(dir + "tree");
        assertFalse(new File(dir + "tree").exists());
    }

    @Test
    public void preferencesKeepEachType() {
        // Each put overload keeps its value's type, and get returns the stored value when given a
        // default of the same type.
        Preferences.put(app, "s", "text");
        Preferences.put(app, "i", 7);
        Preferences.put(app, "b", true);
        Preferences.put(app, "l", 8L);
        assertEquals("text", Preferences.get(app, "s", ""));
        assertEquals(7, Preferences.get(app, "i", 0));
        assertEquals(true, Preferences.get(app, "b", false));
        assertEquals(8L, Preferences.get(app, "l", 0L));
        // A key never written yields the given default.
        assertEquals(0, Preferences.get(app, "unset", 0));
        Preferences.remove(app, "s");
        assertFalse(Preferences.contains(app, "s"));
        // clear empties the whole store, so getAll has nothing left.
        Preferences.clear(app);
        assertTrue(Preferences.getAll(app).isEmpty());
    }

    @Test
    public void cryptoUtils() throws Exception {
        // The expected value is the lowercase hex SHA-256 digest of "abc", 64 characters long.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", CryptoUtils.sha256Hex("abc"));
        String encrypted = CryptoUtils.encrypt(app, "5JqWyK7GbCtkRJAySNyWrrz7YsRkVC37JRn4uWLsPqCstiUBzVJ", "seed");
        assertEquals("5JqWyK7GbCtkRJAySNyWrrz7YsRkVC37JRn4uWLsPqCstiUBzVJ", CryptoUtils.decrypt(app, encrypted, "seed"));
        // Two encryptions of the same text under the same seed differ, so each call adds something
        // random, yet decrypt recovers the text.
        assertNotEquals(encrypted, CryptoUtils.encrypt(app, "5JqWyK7GbCtkRJAySNyWrrz7YsRkVC37JRn4uWLsPqCstiUBzVJ", "seed"));
        // a key stored with a zero IV and 100 iterations still decrypts
        byte[] salt = Files.readAllBytes(new File(app.getFilesDir(), "salt").toPath());
        // The ciphertext is built by hand from the salt that encrypt wrote, with PBKDF2-HMAC-SHA1,
        // a 256-bit AES key, and CBC with PKCS5 padding, so decrypt must also accept this form.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                .generateSecret(new PBEKeySpec("seed".toCharArray(), salt, 100, 256)).getEncoded(), "AES"),
                new IvParameterSpec(new byte[16]));
        String legacy = CryptoUtils.base64Encode(cipher.doFinal("legacy key".getBytes()));
        assertEquals("legacy key", CryptoUtils.decrypt(app, legacy, "seed"));
        // A different seed must not give back the original text; decrypt returns some other value
        // rather than throwing, or the test would fail.
        assertNotEquals("5JqWyK7GbCtkRJAySNyWrrz7YsRkVC37JRn4uWLsPqCstiUBzVJ", CryptoUtils.decrypt(app, encrypted, "other seed"));
        // An empty seed leaves the text unencrypted.
        assertEquals("plain", CryptoUtils.encrypt(app, "plain", ""));
    }
}
