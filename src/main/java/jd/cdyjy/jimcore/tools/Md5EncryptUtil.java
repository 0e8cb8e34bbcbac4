/*
 * Hashes a string's UTF-8 bytes; null input or any exception gives null.
 */
package jd.cdyjy.jimcore.tools;

import java.security.MessageDigest;

/**
 * MD5 digests as 32 lower-case hex digits.
 */
public class Md5EncryptUtil {

    public static String md5(String s) {
        if (s == null) {
            return null;
        }
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("utf-8"));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : d) {
                // Masking with 0xff turns a negative byte into 0 to 255, so byte -1 prints as
                // "ff"; the 16 digest bytes give 32 digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
