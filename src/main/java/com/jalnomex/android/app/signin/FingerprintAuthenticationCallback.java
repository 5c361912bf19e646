/*
 * Connects a successful biometric prompt to the sign-in screen. It posts to the main thread, fills
 * the password field from the stored credentials, and then starts the same sign-in that the done
 * key starts.
 */
package com.jalnomex.android.app.signin;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.biometric.BiometricPrompt;

import com.jalnomex.android.ViewIds;
import com.jalnomex.android.app.signin.fingerprint.FingerprintHelper;

/** A recognised fingerprint signs in with the stored credentials; the prompt calls back off the main thread. */
final class FingerprintAuthenticationCallback extends BiometricPrompt.AuthenticationCallback {
    private final SignInActivity activity;

    FingerprintAuthenticationCallback(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
        activity.runOnUiThread(() -> {
            // Index 1 of the stored pair is the password. The email at index 0 is not used here.
            String password = FingerprintHelper.INSTANCE.getStoredCredentials(activity.getApplicationContext())[1];
            ((AppCompatEditText) activity.findCachedView(ViewIds.password_field)).setText(password);
            SignInActivity.accessAttemptSignIn(activity);
        });
    }
}
