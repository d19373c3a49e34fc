/*
 * Reads and writes string preferences whose keys and values are both stored encrypted through the
 * Encryptor singleton. readPreferences saves the given SharedPreferences in the enum's shared
 * field before decrypting, so getDecryptedValue always works on the instance passed to the most
 * recent read call.
 */
package com.calvodex.ec2manager.android.utils;

import android.content.SharedPreferences;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;

public enum  PreferencesUtil {

    INSTANCE;

    /**
     * Shared by every caller of the singleton and replaced on each readPreferences call;
     * writeEncryptedValue does not use it.
     */
    private SharedPreferences preferences;
    Encryptor encryptor = Encryptor.INSTANCE;

    public String readPreferences(SharedPreferences preferences, String preferenceKey, String defValue, int dataType){
        this.preferences = preferences;
        return getDecryptedValue(preferenceKey, defValue);
    }

    private String getDecryptedValue(String key, String defValue){
        // Stays null when one of the three caught exceptions is thrown, so callers then get null
        // rather than defValue.
        String decryptedString = null;
        try {
            String encryptedKey = encryptor.encrypte(key).trim();
            // A missing key returns defValue as given, not decrypted. A present but empty stored
            // value is returned as the empty string without decrypting.
            if (preferences.contains(encryptedKey)){
                String encryptedValue = preferences.getString(encryptedKey, defValue);
                if (encryptedValue.length() > 0 && encryptedKey.length() > 0)
                    decryptedString = encryptor.decrypt(encryptedValue);
                else
                    decryptedString = encryptedValue;
            }
            else
                decryptedString = defValue;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }
        return decryptedString;
    }

    public void writeEncryptedValue(SharedPreferences sharedPreferences, String keyVal, String data){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        try {
            String encryptedKey = encryptor.encrypte(keyVal);
            String encryptedData = encryptor.encrypte(data);
            // Only the key is trimmed, matching the trim applied to the key when reading.
            editor.putString(encryptedKey.trim(), encryptedData);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }
        // commit runs even after a caught exception; in that case the editor holds no change.
        editor.commit();
    }
}
