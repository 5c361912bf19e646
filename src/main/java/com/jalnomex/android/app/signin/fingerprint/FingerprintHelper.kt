package com.jalnomex.android.app.signin.fingerprint

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyPermanentlyInvalidatedException
import android.security.keystore.KeyProperties
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import com.jalnomex.android.helpers.preferences.PreferenceStore
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

/**
 * Fingerprint sign-in: the device's fingerprint support, the credentials kept for it (the password
 * in the secure store), and the key store key that tells when a new fingerprint was enrolled,
 * which invalidates it.
 */
object FingerprintHelper {
    private const val EMAIL = "FINGERPRINT_EMAIL"
    private const val PASSWORD = "FINGERPRINT_PASSWORD"

    /**
     * This checks hardware only; whether a fingerprint is enrolled is asked separately.
     */
    fun isFingerprintSupported(context: Context): Boolean = FingerprintManagerCompat.from(context).isHardwareDetected

    fun hasEnrolledFingerprints(context: Context): Boolean = FingerprintManagerCompat.from(context).hasEnrolledFingerprints()

    /**
     * Both entries are required; an email without a password counts as none stored.
     */
    fun hasStoredCredentials(context: Context): Boolean =
        PreferenceStore.contains(context, EMAIL) && PreferenceStore.contains(context, PASSWORD)

    /** [0] the email, [1] the password; null where none is stored. */
    fun getStoredCredentials(context: Context): Array<String?> =
        arrayOf(PreferenceStore.getString(context, EMAIL, null), PreferenceStore.INSTANCE.getSecureString(PASSWORD, null))

    fun storeCredentials(context: Context, email: String, password: String) {
        PreferenceStore.putString(context, EMAIL, email)
        // The email goes to plain preferences and the password to the secure store, which
        // getStoredCredentials reads back.
        PreferenceStore.INSTANCE.putSecureString(PASSWORD, password)
    }

    fun clearStoredCredentials(context: Context) {
        PreferenceStore.remove(context, EMAIL)
        PreferenceStore.remove(context, PASSWORD)
    }

    /** Makes the key under [alias]; it needs the user's fingerprint and dies when one is enrolled. */
    fun createKey(keyStore: KeyStore, keyGenerator: KeyGenerator, alias: String) {
        // An Android key store must be loaded before use; null means no input stream and no
        // password.
        keyStore.load(null)
        // CBC with PKCS7 padding, usable only after user authentication, which is why a new
        // enrollment invalidates the key. Any cipher used with it must be set up to match.
        keyGenerator.init(KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
            .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
            .setUserAuthenticationRequired(true)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
            .build())
        keyGenerator.generateKey()
    }

    /** False when the key was invalidated by a newly enrolled fingerprint. */
    fun initCipher(keyStore: KeyStore, cipher: Cipher, alias: String): Boolean =
        try {
            // Only invalidation is turned into false; every other key store or cipher error
            // reaches the caller.
            keyStore.load(null)
            // When no key exists under alias, getKey gives null and the cast throws.
            cipher.init(Cipher.ENCRYPT_MODE, keyStore.getKey(alias, null) as SecretKey)
            true
        } catch (e: KeyPermanentlyInvalidatedException) {
            false
        }
}
