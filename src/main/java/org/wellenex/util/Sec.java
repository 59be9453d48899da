package org.wellenex.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Digests and encryption.
 */
public final class Sec {

    private Sec() {}

    /**
     * @param len 32 for the whole lower-case hex digest, 16 for its middle 16 characters
     */
    public static String MD5Encrypt(String text, int len) {
        String hex = HexFormat.of().formatHex(md5(text.getBytes(StandardCharsets.UTF_8)));
        return len == 16 ? hex.substring(8, 24) : hex;
    }

    /**
     * AES of the UTF-8 text, with the 128-bit key that is the MD5 digest of the key text, as
     * lower-case hex.
     */
    public static String AESEncrypt(String text, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(md5(key.getBytes(StandardCharsets.UTF_8)), "AES"));
            return HexFormat.of().formatHex(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
