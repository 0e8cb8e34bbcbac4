// Stand-in chat server's password check: the client's sign-in token is AES(password, key); the key is the shared setting timline.key.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding under the 128-bit MD5 of the key text (UTF-8), the cipher text in Base64,
 * as the client's jd.cdyjy.jimcore.core.utils.AESUtils does. The key comes from the system property {@code timline.key} or the
 * environment variable {@code TIMLINE_KEY}: the same setting that the client's
 * JDNDKToolUtil.getTimlineKey() stand-in reads. No key is written in code.
 */
public final class TokenCipher {

    public static final String KEY_PROPERTY = "timline.key";
    public static final String KEY_ENV = "TIMLINE_KEY";

    private TokenCipher() {
    }

    /** The shared key, or null when none is set. */
    public static String key() {
        return Settings.get(KEY_PROPERTY, KEY_ENV, null);
    }

    public static String encrypt(String plain, String key) throws GeneralSecurityException {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, spec(key));
        return Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    public static String decrypt(String token, String key) throws GeneralSecurityException {
        byte[] data = Base64.getMimeDecoder().decode(token.trim());
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, spec(key));
        return new String(c.doFinal(data), StandardCharsets.UTF_8);
    }

    /** True when token decrypts, under the shared key, to password. */
    public static boolean matches(String token, String password) {
        String key = key();
        if (key == null || token == null || password == null) {
            return false;
        }
        try {
            return password.equals(decrypt(token, key));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }

    private static SecretKeySpec spec(String key) throws GeneralSecurityException {
        return new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)), "AES");
    }
}
