/*
 * Wraps one private SharedPreferences file: the static methods take a context, and the instance
 * methods call them with the application context. Secure strings are AES-GCM encrypted with a
 * random 128-bit key kept in the same file under SECURE_STRING_KEY. Each secure value is stored as
 * Base64 of a 12-byte nonce followed by the ciphertext and its tag. Plain and secure values share
 * one key space, so reading a secure entry with getString returns that Base64 text.
 */
package com.jalnomex.android.helpers.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.jalnomex.android.NeatoApplication;

import java.nio.ByteBuffer;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's one preferences file. Static methods take the context; the instance that
 * BaseActivity hands out uses the application context, and keeps secure strings encrypted with a
 * key made on first use.
 */
public final class PreferenceStore {
    public static final PreferenceStore INSTANCE = new PreferenceStore();
    private static final String FILE = "neato_preferences";
    private static final String SECURE_KEY = "SECURE_STRING_KEY";

    private PreferenceStore() {}

    /**
     * Going through the application context means any context passed in reaches the same file.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    /**
     * apply updates memory at once and writes to disk in the background.
     */
    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static boolean contains(Context context, String key) {
        return prefs(context).contains(key);
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }

    private static Context app() {
        return NeatoApplication.getAppContext();
    }

    public String getString(String key, String defaultValue) {
        return getString(app(), key, defaultValue);
    }

    public void putString(String key, String value) {
        putString(app(), key, value);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return getBoolean(app(), key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        putBoolean(app(), key, value);
    }

    /**
     * Any failure returns the default instead of throwing: Base64 that will not decode, fewer than
     * 12 bytes, or a tag that does not match because the data or the key changed.
     */
    public String getSecureString(String key, String defaultValue) {
        String stored = getString(app(), key, null);
        if (stored == null) {
            return defaultValue;
        }
        try {
            ByteBuffer data = ByteBuffer.wrap(Base64.decode(stored, Base64.NO_WRAP));
            byte[] iv = new byte[12];
            data.get(iv);
            byte[] sealed = new byte[data.remaining()];
            data.get(sealed);
            return new String(cipher(Cipher.DECRYPT_MODE, iv).doFinal(sealed), "UTF-8");
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * A 5-byte value is stored as 12 nonce bytes, 5 ciphertext bytes and a 16-byte tag, 33 bytes
     * in all, which Base64 turns into 44 characters. A fresh nonce on each write gives different
     * text for the same value. A null value ends in IllegalStateException.
     */
    public void putSecureString(String key, String value) {
        try {
            byte[] iv = new byte[12];
            new SecureRandom().nextBytes(iv);
            byte[] sealed = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(value.getBytes("UTF-8"));
            byte[] data = ByteBuffer.allocate(iv.length + sealed.length).put(iv).put(sealed).array();
            putString(app(), key, Base64.encodeToString(data, Base64.NO_WRAP));
        } catch (Exception e) {
            throw new IllegalStateException("Cannot store " + key, e);
        }
    }

    private static Cipher cipher(int mode, byte[] iv) throws Exception {
        String key = getString(app(), SECURE_KEY, null);
        // The key is made on the first encrypt or decrypt. If it is missing when reading, the new
        // key cannot open older values, so getSecureString returns its default.
        if (key == null) {
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            key = Base64.encodeToString(bytes, Base64.NO_WRAP);
            // commit writes the key synchronously, unlike the apply used elsewhere, so it is on
            // disk before any value sealed with it is stored.
            prefs(app()).edit().putString(SECURE_KEY, key).commit();
        }
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The 128-bit tag makes doFinal throw when the data or the key differ from those used to
        // seal it.
        cipher.init(mode, new SecretKeySpec(Base64.decode(key, Base64.NO_WRAP), "AES"), new GCMParameterSpec(128, iv));
        return cipher;
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return prefs(context).getLong(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return getLong(app(), key, defaultValue);
    }

    /**
     * Writes through prefs directly, as there is no static putLong to delegate to.
     */
    public void putLong(String key, long value) {
        prefs(app()).edit().putLong(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return getInt(app(), key, defaultValue);
    }

    public void putInt(String key, int value) {
        putInt(app(), key, value);
    }
}
