/*
 * Turns preference strings into Base64 ciphertext and back, using AES in CBC mode with PKCS5
 * padding. The key is derived from the built-in passphrase and salt with PBKDF2 on first use and
 * then cached in the enum's one instance. Both directions go through run, which sorts cipher
 * failures into two exception types.
 */
package com.calvodex.ec2manager.android.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the stored preference keys and values with AES. The key and IV are fixed, so the same
 * text always gives the same result: PreferencesUtil looks an encrypted key name up again.
 */
public enum Encryptor {

    INSTANCE;

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final char[] PASSPHRASE = "ec2manager.preferences".toCharArray();
    private static final byte[] SALT = "com.calvodex.ec2manager".getBytes(UTF8);
    private static final byte[] IV = new byte[16];

    public String encrypte(String plainText) throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException {
        // NO_WRAP gives Base64 without line breaks, and decrypt reads it back with the same flag.
        byte[] encrypted = run(Cipher.ENCRYPT_MODE, plainText.getBytes(UTF8));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    /**
     * Returns null when the text was not made by encrypte.
     */
    public String decrypt(String encryptedText) throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException {
        try {
            // trim drops surrounding whitespace first. Malformed Base64 and ciphertext that fails
            // to decrypt both end as IllegalArgumentException, which the catch below turns into
            // null.
            return new String(run(Cipher.DECRYPT_MODE, Base64.decode(encryptedText.trim(), Base64.NO_WRAP)), UTF8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private byte[] key;

    private byte[] run(int mode, byte[] input) throws NoSuchAlgorithmException, InvalidKeySpecException {
        // Derives the key once, with 1000 PBKDF2-HMAC-SHA1 iterations producing 128 bits, so the
        // cipher runs as AES-128.
        if (key == null) {
            key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(PASSPHRASE, SALT, 1000, 128)).getEncoded();
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(IV));
            return cipher.doFinal(input);
        } catch (NoSuchPaddingException | InvalidKeyException | InvalidAlgorithmParameterException e) {
            // These errors come from cipher setup, not from the input, so they surface as
            // IllegalStateException rather than as decrypt's null.
            throw new IllegalStateException(e);
        } catch (IllegalBlockSizeException | BadPaddingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
