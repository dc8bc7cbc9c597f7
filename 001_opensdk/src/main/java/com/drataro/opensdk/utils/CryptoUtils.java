/*
 * Encrypts and decrypts strings with AES in CBC mode, using a key that PBKDF2 derives from a
 * password and a 32-byte salt. The salt lives in an app-private file named salt; the first key
 * derivation creates it and later runs reuse it, so deleting that file makes older ciphertexts
 * unreadable. encrypt emits the base64 IV, a colon and the base64 ciphertext, while decrypt also
 * reads the older form that has only one part. SHA-256 hex and base64 helpers complete the class.
 */
package com.drataro.opensdk.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密
 */
public class CryptoUtils {
  /**
   * Length in bytes of both the derived AES key (32 bytes = 256 bits) and the salt.
   */
  private static final int KEY_LENGTH = 32;
  private static final int ITERATIONS = 10000;
  /** Keys stored before the random IV: a zero IV, 100 iterations and no separator. */
  private static final int LEGACY_ITERATIONS = 100;
  /**
   * Colon is outside the base64 alphabet, so splitting a current string gives exactly the IV part
   * and the ciphertext part.
   */
  private static final String IV_SEPARATOR = ":";
  /**
   * Stays null if the SHA-256 lookup fails, and sha256Hex then returns an empty string.
   */
  private static MessageDigest digest;

  static {
    try {
      digest = MessageDigest.getInstance("sha-256");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns 64 lowercase hex characters for any non-empty text; the text is turned into bytes with
   * the platform default charset.
   */
  public static String sha256Hex(String text) {
    if (TextUtils.isEmpty(text) || digest == null) {
      return "";
    }
    byte[] data = digest.digest(text.getBytes());
    String result = "";
    for (byte b : data) {
      String hex = Integer.toHexString(b & 0xff); //必须和 0xff做与运算
      // Pads single-digit values so each byte always takes two characters, e.g. byte 0x0a gives
      // "a", which becomes "0a".
      if (hex.length() == 1) {
        hex = '0' + hex;
      }
      result = result + hex;
    }
    return result;
  }

  /**
   * An empty password returns the plaintext unchanged, and any failure returns an empty string.
   */
  public static String encrypt(Context context, String src, String password) {
    if (TextUtils.isEmpty(src)) {
      return "";
    }
    if (TextUtils.isEmpty(password)) {
      return src;
    }
    try {
      SecretKeySpec key = deriveKey(context, password, KEY_LENGTH, ITERATIONS);
      Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      // A fresh random IV of one block (16 bytes for AES) on every call makes equal inputs encrypt
      // differently; decrypt reads it back from the output.
      byte[] iv = new byte[cipher.getBlockSize()];
      new SecureRandom().nextBytes(iv);
      cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
      return base64Encode(iv) + IV_SEPARATOR + base64Encode(cipher.doFinal(src.getBytes()));
    } catch (Exception e) {
      e.printStackTrace();
    }
    return "";
  }

  /**
   * Returns an empty string for empty input or on any failure, such as a wrong password or a
   * damaged IV part.
   */
  public static String decrypt(Context context, String src, String password) {
    if (TextUtils.isEmpty(src) || TextUtils.isEmpty(password)) {
      return "";
    }
    try {
      String[] parts = src.split(IV_SEPARATOR);
      // One part means no separator, so the whole string is ciphertext; parts[parts.length - 1]
      // then picks the ciphertext in both formats.
      boolean legacy = parts.length == 1;
      SecretKeySpec key = deriveKey(context, password, KEY_LENGTH, legacy ? LEGACY_ITERATIONS : ITERATIONS);
      Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      cipher.init(Cipher.DECRYPT_MODE, key,
          new IvParameterSpec(legacy ? new byte[cipher.getBlockSize()] : base64Decode(parts[0])));
      return new String(cipher.doFinal(base64Decode(parts[parts.length - 1])));
    } catch (Exception e) {
      e.printStackTrace();
    }
    return "";
  }

  /**
   * keyLength is in bytes while PBEKeySpec takes bits, so 32 becomes 256. The salt is read from
   * disk, or created, on every call.
   */
  private static SecretKeySpec deriveKey(Context context, String password, int keyLength, int iterations) {
    PBEKeySpec keySpec = new PBEKeySpec(password.toCharArray(),
        getSalt(context), iterations, keyLength * 8);
    try {
      SecretKeyFactory kf = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
      byte[] keyBytes = kf.generateSecret(keySpec).getEncoded();
      return new SecretKeySpec(keyBytes, "AES");
    } catch (Exception e) {
      throw new RuntimeException("Deal with exceptions properly!", e);
    }
  }

  private static byte[] getSalt(Context context) {
    byte[] salt = new byte[KEY_LENGTH];
    loadOrCreateSalt(context, "salt", salt);
    return salt;
  }

  /**
   * The salt is created only once; after that the same bytes are read back, so a given password
   * always derives the same key on this install.
   */
  private static void loadOrCreateSalt(Context context, String filename, byte[] salt) {
    if (fileExists(context, filename)) {
      readFile(context, filename, salt);
    } else {
      new SecureRandom().nextBytes(salt);
      writeFile(context, filename, salt);
    }
  }

  private static boolean fileExists(Context context, String filename) {
    return new File(context.getFilesDir(), filename).exists();
  }

  private static void writeFile(Context context, String filename, byte[] bytes) {
    try (FileOutputStream os = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
      os.write(bytes);
    } catch (IOException e) {
      throw new RuntimeException("Couldn't write to " + filename, e);
    }
  }

  /**
   * Loops because read may return fewer bytes than asked for; a file shorter than the buffer ends
   * with read returning -1, which throws.
   */
  private static void readFile(Context context, String filename, byte[] bytes) {
    try (FileInputStream is = context.openFileInput(filename)) {
      int offset = 0;
      while (offset < bytes.length) {
        int read = is.read(bytes, offset, bytes.length - offset);
        if (read > 0) {
          offset += read;
        } else {
          throw new RuntimeException("Couldn't read from " + filename);
        }
      }
    } catch (IOException e) {
      throw new RuntimeException("Couldn't read from " + filename, e);
    }
  }

  /**
   * Base64.DEFAULT also inserts line breaks, so the output is not a single line.
   */
  public static String base64Encode(byte[] data) {
    return Base64.encodeToString(data, Base64.DEFAULT);
  }

  public static byte[] base64Decode(String data) {
    return Base64.decode(data, Base64.DEFAULT);
  }
}
