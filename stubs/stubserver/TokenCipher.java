// Stand-in chat server's password check: the client's sign-in token is AES(password, key); the key is the shared setting timline.key.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding with the key's UTF-8 bytes (16, 24 or 32 of them) and the cipher text in
 * Base64 (hex is read as well). The key comes from the system property {@code timline.key} or the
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
        byte[] data;
        String t = token.trim();
        if (t.length() % 2 == 0 && t.matches("[0-9a-fA-F]+")) {
            data = new byte[t.length() / 2];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) Integer.parseInt(t.substring(2 * i, 2 * i + 2), 16);
            }
        } else {
            data = Base64.getMimeDecoder().decode(t);
        }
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
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        if (k.length != 16 && k.length != 24 && k.length != 32) {
            throw new GeneralSecurityException("timline.key must be 16, 24 or 32 bytes");
        }
        return new SecretKeySpec(k, "AES");
    }
}
