package com.misarel.gsp.android.dc.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 in CBC mode with PKCS5 padding, as the DC server decrypts it. encrypt(data, key, iv,
 * keyVersion):
 * - key: the shared secret; the AES key is the first 16 bytes of SHA-256(keyVersion + ":" + key),
 *   so the server picks the secret by its version;
 * - iv: the name of the data source ("sdk_all"); the IV is its MD5 digest;
 * - keyVersion: the version of the shared secret, "0" for the first.
 */
public class AESUtil {

    public static byte[] encrypt(byte[] data, String key, String iv, String keyVersion) throws Exception {
        return cipher(Cipher.ENCRYPT_MODE, key, iv, keyVersion).doFinal(data);
    }

    public static byte[] decrypt(byte[] data, String key, String iv, String keyVersion) throws Exception {
        return cipher(Cipher.DECRYPT_MODE, key, iv, keyVersion).doFinal(data);
    }

    private static Cipher cipher(int mode, String key, String iv, String keyVersion) throws Exception {
        byte[] keyBytes = MessageDigest.getInstance("SHA-256")
                .digest((keyVersion + ":" + key).getBytes(StandardCharsets.UTF_8));
        byte[] ivBytes = MessageDigest.getInstance("MD5").digest(iv.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(keyBytes, 16), "AES"), new IvParameterSpec(ivBytes));
        return cipher;
    }
}
