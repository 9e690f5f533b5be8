// Stand-in for the maker's swissarmy library (not served by any registry): EncryptionUtil encrypts
// text with AES/CBC (key = SHA-256 of the key text, iv = MD5 of the iv text) into Base64 text, and
// decrypts such text with the same iv and key text.
package com.michaelflisar.swissarmy.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class EncryptionUtil {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private EncryptionUtil() {
    }

    /**
     * Encrypts the text; the result is Base64 without line breaks.
     */
    public static String encrypt(String text, String iv, String key) {
        try {
            byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, iv, key).doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypts text made by encrypt(text, iv, key); null when it is not such text.
     */
    public static String decrypt(String encrypted, String iv, String key) {
        if (encrypted == null)
            return null;
        try {
            byte[] plain = cipher(Cipher.DECRYPT_MODE, iv, key).doFinal(Base64.decode(encrypted, Base64.NO_WRAP));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    private static Cipher cipher(int mode, String iv, String key) throws GeneralSecurityException {
        byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        byte[] ivBytes = MessageDigest.getInstance("MD5").digest(iv.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(ivBytes));
        return cipher;
    }
}
