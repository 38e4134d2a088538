/*
 * Encrypts and decrypts strings with AES/CBC/PKCS5Padding under a built-in key and IV. UTF-8 text
 * goes in and Base64 without line breaks comes out, and back again.
 */
package com.cyrorel.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with a fixed key; the text is UTF-8, the cipher text Base64.
 */
public class AesUtil {
    private static final byte[] KEY = "CyroRel#Account!".getBytes();
    private static final byte[] IV = "0617a2c94e5b8d3f".getBytes();

    /**
     * A new Cipher is made per call because a Cipher keeps state between init and doFinal. The IV
     * must be 16 bytes, the AES block size, or init throws.
     */
    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher;
    }

    public static String encrypt(String text) {
        try {
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            // Failures come back unchecked, so callers need no try block. Decrypt instead declares
            // Exception, since bad Base64 or padding in stored text can make it fail.
            throw new RuntimeException(e);
        }
    }

    public static String decrypt(String text) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
    }
}
