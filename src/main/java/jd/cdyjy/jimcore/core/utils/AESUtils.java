/*
 * Turns a string into Base64 ciphertext with a key made from text, and back again. decrypt undoes
 * encrypt: it decodes the Base64, decrypts with AES, then reads the bytes as UTF-8.
 */
package jd.cdyjy.jimcore.core.utils;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5 encryption with a 128-bit key taken from the MD5 of the key text; the result is Base64.
 */
public class AESUtils {

    /**
     * An MD5 digest is always 16 bytes, so the key is 128-bit whatever the length of the key text.
     */
    private static SecretKeySpec keyOf(String key) throws Exception {
        return new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes("utf-8")), "AES");
    }

    /**
     * Unlike encrypt, this throws: on bad Base64, on a wrong key (the padding check fails) and on
     * null input. NO_WRAP matches the output of encrypt.
     */
    public static String decrypt(String secret, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, keyOf(key));
        return new String(cipher.doFinal(Base64.decode(secret, Base64.NO_WRAP)), "utf-8");
    }

    /**
     * Gives null for null input and for any failure, which is logged rather than thrown.
     */
    public static String encrypt(String raw, String key) {
        if (raw == null || key == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keyOf(key));
            return Base64.encodeToString(cipher.doFinal(raw.getBytes("utf-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtils.e("AESUtils", "encrypt " + e.toString());
            return null;
        }
    }
}
