/*
 * Runs the sign-in screen. onCreate wires the email and password fields, the fingerprint row and
 * the toolbar, and sets up the Android Keystore, an AES key generator and two AES/CBC/PKCS7
 * ciphers, but only when the device reports fingerprint support with enrolled prints.
 * attemptSignIn validates the trimmed field text, marks a failing field with the attention colour,
 * and otherwise launches SignInCoroutine on a main-thread scope. Each onResume launches a
 * coroutine whose name points at updateFingerPrintView, which may show a biometric prompt once per
 * instance. Field text and the checkbox are written to the preference store on save and read back
 * by restoreFields when onCreate receives a saved bundle.
 */
package com.jalnomex.android.app.signin;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.biometric.BiometricPrompt;

import com.jalnomex.android.ViewIds;
import com.jalnomex.android.app.dashboard.DashboardInitializer;
import com.jalnomex.android.app.signin.fingerprint.FingerprintHelper;
import com.jalnomex.android.helpers.preferences.PreferenceStore;
import com.jalnomex.android.utils.AppLogger;

import java.security.KeyStore;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.GlobalScope;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

/**
 * Implements OnFocusChangeListener so that a field attemptSignIn turned to the attention colour
 * gets its default colours back when it regains focus.
 */
@com.jalnomex.android.annotations.TrackedScreen
public final class SignInActivity extends com.jalnomex.android.base.BaseActivity implements
        android.view.View.OnFocusChangeListener {

    /**
     * Gives Kotlin-style callers an instance whose getDefaultKey forwards to the static getter.
     */
    public static final SignInActivity.Companion Companion = new SignInActivity.Companion();
    /**
     * Only read through getKeyNotInvalidated; nothing in this class uses it directly.
     */
    private static String keyNotInvalidated = "key_not_invalidated";
    /**
     * The three preference keys are shared by onSaveInstanceState and restoreFields, so a value
     * written under one key is only read back under the same key.
     */
    private final String emailKey = "EMAIL";
    private final String passwordKey = "PASSWORD";
    private final String fingerprintKey = "FINGERPRINT";

    /**
     * Passed as the key-name argument to FingerprintHelper.initCipher together with keyStore and
     * defaultCipher.
     */
    private static String defaultKey = "default_key";

    /**
     * Captured in onCreate from the email field before any colour change, so attemptSignIn and
     * onFocusChange can undo the attention colour.
     */
    private int defaultTextColor;
    private int defaultHintColor;
    /**
     * Created on first use by findCachedView and maps view ids to looked-up views.
     */
    private HashMap viewCache;

    /**
     * Parent job of scope, so coroutines launched in scope are children of this one job.
     */
    private final Job job = JobKt.Job(null);
    /**
     * Coroutines launched in this scope run on the main dispatcher, which lets SignInCoroutine
     * touch views.
     */
    private final CoroutineScope scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getMain().plus(job));

    /**
     * The repository is built on the first getBeehiveRepository call and reused afterwards.
     */
    private final kotlin.Lazy beehiveRepositoryDelegate
            = kotlin.LazyKt.lazy(new BeehiveRepositoryInitializer(this, null, null));

    private final void openHome() {
        Intent intent = new Intent(getApplicationContext(), com.jalnomex.android.app.home.HomeActivity.class);
        // NEW_TASK together with CLEAR_TASK discards the current task, so HomeActivity becomes its
        // only activity and Back does not return to sign-in.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Called only when onCreate gets a saved bundle; it reads what onSaveInstanceState wrote,
     * falling back to empty text and an unchecked box.
     */
    private final void restoreFields() {
        String oldEmail = getPreferenceStore().getString(emailKey, "");
        ((AppCompatEditText) findCachedView(ViewIds.email_field)).setText(oldEmail);

        // Read with getSecureString to match the putSecureString write in onSaveInstanceState.
        String oldPassword = getPreferenceStore().getSecureString(passwordKey, "");

        ((AppCompatEditText) findCachedView(ViewIds.password_field)).setText(oldPassword);

        CheckBox fingerPrintCheckBox = (CheckBox) findCachedView(ViewIds.fingerPrintCheckBox);

        fingerPrintCheckBox.setChecked(getPreferenceStore().getBoolean(fingerprintKey, false));

        // Recomputes the button's enabled state from the text just restored.
        updateSignInButton();
    }

    public static final String getKeyNotInvalidated() {
        return keyNotInvalidated;
    }

    public static final String getDefaultKey() {
        return defaultKey;
    }

    // Accessors for the sign-in callbacks in this package.
    public static final void accessUpdateFingerPrintView(SignInActivity activity) {
        activity.updateFingerPrintView();
    }

    /**
     * Returns null when onCreate skipped the keystore setup because fingerprints were unsupported
     * or not enrolled.
     */
    public static final KeyGenerator accessKeyGenerator(SignInActivity activity) {
        return activity.keyGenerator;
    }

    public static final KeyStore accessKeyStore(SignInActivity activity) {
        return activity.keyStore;
    }

    public static final void accessOpenHome(SignInActivity activity) {
        activity.openHome();
    }

    public static final void accessAttemptSignIn(SignInActivity activity) {
        activity.attemptSignIn();
    }

    /**
     * validateCredentials checks the email first, so INVALID_EMAIL is returned when both fields
     * are blank.
     */
    public enum ValidationResult {
        INVALID_EMAIL, INVALID_PASSWORD, OK
    }

    /**
     * Shows or hides the fingerprint row. With stored credentials and a cipher that initCipher
     * accepts, it fills in the stored email and opens a biometric prompt at most once. Any
     * exception is logged and swallowed.
     */
    private final void updateFingerPrintView() {

        try {

            // Same three checks as in onCreate, which is the only place keyStore and defaultCipher
            // are assigned.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && FingerprintHelper.INSTANCE.isFingerprintSupported(getApplicationContext())
                    && FingerprintHelper.INSTANCE.hasEnrolledFingerprints(getApplicationContext())) {

                android.widget.LinearLayout ll = (android.widget.LinearLayout) findCachedView(ViewIds.fingerprint_container);
                ll.setVisibility(android.view.View.VISIBLE);

                if (FingerprintHelper.INSTANCE.hasStoredCredentials(getApplicationContext())
                        && FingerprintHelper.INSTANCE.initCipher(keyStore, defaultCipher, defaultKey)) {

                    AppCompatEditText email = (AppCompatEditText) findCachedView(ViewIds.email_field);

                    email.setText(FingerprintHelper.INSTANCE.getStoredCredentials(getApplicationContext())[0]);
                    // Puts the caret after the prefilled email.
                    email.setSelection(email.getText().length());

                    // The authentication callback runs on this single-thread executor, not on the
                    // main thread.
                    java.util.concurrent.Executor executor = java.util.concurrent.Executors.newSingleThreadExecutor();

                    final BiometricPrompt biometricPrompt
                            = new BiometricPrompt(this, executor, new FingerprintAuthenticationCallback(this));

                    // promptShown is never reset in this class, so repeated onResume calls on the
                    // same instance do not reopen the prompt.
                    if (!promptShown) {
                        final BiometricPrompt.PromptInfo promptInfo
                                = new BiometricPrompt.PromptInfo.Builder()
                                .setTitle(getString(com.jalnomex.android.R.string.fingerprint_dialog_title))
                                .setSubtitle(getString(com.jalnomex.android.R.string.fingerprint_dialog_subtitle))
                                .setDescription(getString(com.jalnomex.android.R.string.fingerprint_dialog_description))
                                .setNegativeButtonText(getString(com.jalnomex.android.R.string.cancel))
                                .build();

                        biometricPrompt.authenticate(promptInfo);

                        promptShown = true;
                    }
                    // Returning here skips the toast-and-clear branch below, which runs only when
                    // initCipher fails or no credentials are stored.
                    return;
                }

                // The fingerprint key cannot be used: tell the user and clear the saved fingerprint data.
                if (FingerprintHelper.INSTANCE.getStoredCredentials(getApplicationContext())[0] != null) {
                    android.widget.Toast.makeText(getApplicationContext(), com.jalnomex.android.R.string.new_fingerprint_enrolled_message,
                            android.widget.Toast.LENGTH_SHORT).show();
                    FingerprintHelper.INSTANCE.clearStoredCredentials(getApplicationContext());
                }
            } else {
                // Hides the fingerprint row on devices below API 23, devices without fingerprint
                // support, and devices with no enrolled prints.
                android.widget.LinearLayout ll = (android.widget.LinearLayout) findCachedView(ViewIds.fingerprint_container);
                ll.setVisibility(android.view.View.GONE);
            }
        } catch (java.lang.Exception e) {
            // Exceptions thrown by FingerprintHelper calls or by the prompt setup end here, and
            // the row keeps whatever visibility was last set.
            AppLogger.INSTANCE.error("SignInActivity", "Exception", e);

        }
    }

    private KeyStore keyStore;
    public Cipher defaultCipher;
    public Cipher secondaryCipher;
    private KeyGenerator keyGenerator;
    /**
     * Guards the single prompt per activity instance; it is set only after authenticate is called.
     */
    private boolean promptShown;

    /**
     * Reads both fields, marks the failing one in the attention colour, and on OK restores the
     * default colours and starts the sign-in coroutine.
     */
    private final void attemptSignIn() {

        String email = String.valueOf(((AppCompatEditText) findCachedView(ViewIds.email_field)).getText());
        String password = String.valueOf(((AppCompatEditText) findCachedView(ViewIds.password_field)).getText());
        final SignInActivity.ValidationResult validationResult = validateCredentials(email, password);
        // At most one of these two branches runs, because validateCredentials returns a single
        // result.
        if (validationResult == SignInActivity.ValidationResult.INVALID_EMAIL) {

            ((AppCompatEditText) findCachedView(ViewIds.email_field)).setTextColor(getResources().getColor(com.jalnomex.android.R.color.color_attention));
            ((AppCompatEditText) findCachedView(ViewIds.email_field)).setHintTextColor(getResources().getColor(com.jalnomex.android.R.color.color_attention));

        }
        if (validationResult == SignInActivity.ValidationResult.INVALID_PASSWORD) {
            ((AppCompatEditText) findCachedView(ViewIds.password_field)).setTextColor(getResources().getColor(com.jalnomex.android.R.color.color_attention));
            ((AppCompatEditText) findCachedView(ViewIds.password_field)).setHintTextColor(getResources().getColor(com.jalnomex.android.R.color.color_attention));

        }
        // On failure the attention colour stays until onFocusChange resets it when the field next
        // gains focus.
        if (validationResult != SignInActivity.ValidationResult.OK) {
            return;
        }
        ((AppCompatEditText) findCachedView(ViewIds.email_field)).setTextColor(defaultTextColor);
        ((AppCompatEditText) findCachedView(ViewIds.password_field)).setTextColor(defaultTextColor);

        ((AppCompatEditText) findCachedView(ViewIds.email_field)).setHintTextColor(defaultHintColor);
        ((AppCompatEditText) findCachedView(ViewIds.password_field)).setHintTextColor(defaultHintColor);

        PreferenceStore prefHandler = PreferenceStore.INSTANCE;

        // The stored registration id can be null, and it is handed to SignInCoroutine unchanged.
        String GCMRegId = prefHandler.getString(getApplicationContext(),
                "GCM_REGID", null);

        // Launched in scope, so it runs on the main thread as a child of job.
        kotlinx.coroutines.BuildersKt.launch(scope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new SignInCoroutine(this, GCMRegId, null));
    }

    /**
     * Enables the sign-in button only when both fields contain something other than characters at
     * or below ' ' (space and control characters), and returns that enabled state.
     */
    protected final boolean updateSignInButton() {

        String emailText = String.valueOf(((AppCompatEditText) findCachedView(ViewIds.email_field)).getText());

        // Trim characters <= ' ' from both ends
        String userId = emailText;
        // Two-pointer trim: i walks forward to the first non-blank character, then length walks
        // back to the last one. For "  ab " i stops at 2, length drops from 4 to 3, and the kept
        // substring is "ab".
        int i = 0;
        int length = userId.length() - 1;
        boolean startFound = false;
        while (i <= length) {
            // While startFound is false this tests the front character; once it is true it tests
            // the back character.
            boolean isBlank = userId.charAt(!startFound ? i : length) <= ' ';
            if (!startFound) {
                if (!isBlank) {
                    startFound = true;
                } else {
                    i++;
                }
            } else if (!isBlank) {
                break;
            } else {
                length--;
            }
        }

        // Comparing with "" ignoring case is just an emptiness test. An all-blank string such as "
        // " leaves i past length, so subSequence(i, length + 1) is empty and the field counts as
        // invalid.
        boolean isValidEmail =
                !kotlin.text.StringsKt.equals(userId.subSequence(i, length + 1).toString(), "", true);

        String passwordText = String.valueOf(((AppCompatEditText) findCachedView(ViewIds.password_field)).getText());

        String password = passwordText;
        int i2 = 0;
        int length2 = password.length() - 1;
        boolean passwordStartFound = false;
        while (i2 <= length2) {
            // Same trim as above, applied to the password text.
            boolean isPasswordBlank = password.charAt(!passwordStartFound ? i2 : length2) <= ' ';
            if (!passwordStartFound) {
                if (!isPasswordBlank) {
                    passwordStartFound = true;
                } else {
                    i2++;
                }
            } else if (!isPasswordBlank) {
                break;
            } else {
                length2--;
            }
        }

        boolean isValidPassword =
                !kotlin.text.StringsKt.equals(password.subSequence(i2, length2 + 1).toString(), "", true);

        boolean enabled;
        if(isValidEmail && isValidPassword) {
            enabled = true;

        } else {
            enabled = false;
        }

        Button signInButton = (Button) findCachedView(ViewIds.signin_btn);

        // Also called from restoreFields, so the button reflects the restored text.
        signInButton.setEnabled(enabled);

        return enabled;
    }

    /**
     * Triggers the lazy initializer on the first call.
     */
    public final com.jalnomex.android.clients.beehive.BeehiveRepository getBeehiveRepository() {
        return (com.jalnomex.android.clients.beehive.BeehiveRepository) beehiveRepositoryDelegate.getValue();
    }

    /**
     * A null or all-blank email gives INVALID_EMAIL before the password is examined; a null or
     * all-blank password then gives INVALID_PASSWORD. For example, ("a", "  ") trims the password
     * to empty and returns INVALID_PASSWORD.
     */
    public final ValidationResult validateCredentials(String email, String password) {
        String emailText = email;

        if (emailText != null) {

            // Trim characters <= ' ' from both ends
            String userId = emailText;
            int i = 0;
            int length = userId.length() - 1;
            boolean startFound = false;
            while (i <= length) {
                boolean isBlank = userId.charAt(!startFound ? i : length) <= ' ';
                if (!startFound) {
                    if (!isBlank) {
                        startFound = true;
                    } else {
                        i++;
                    }
                } else if (!isBlank) {
                    break;
                } else {
                    length--;
                }
            }
            // Uses the same trim as updateSignInButton, so an enabled button and an OK result
            // agree for non-null text.
            boolean isValidEmail = !kotlin.text.StringsKt.equals(userId.subSequence(i, length + 1).toString(), "", true);
            if (!isValidEmail) {
                return ValidationResult.INVALID_EMAIL;
            }

            String passwordText = password;

            if (passwordText != null) {

                String password1 = passwordText;
                int i2 = 0;
                int length2 = password1.length() - 1;
                boolean passwordStartFound = false;
                while (i2 <= length2) {
                    boolean isPasswordBlank = password1.charAt(!passwordStartFound ? i2 : length2) <= ' ';
                    if (!passwordStartFound) {
                        if (!isPasswordBlank) {
                            passwordStartFound = true;
                        } else {
                            i2++;
                        }
                    } else if (!isPasswordBlank) {
                        break;
                    } else {
                        length2--;
                    }
                }

                boolean isValidPassword =
                        !kotlin.text.StringsKt.equals(password1.subSequence(i2, length2 + 1).toString(), "", true);
                if (!isValidPassword) {
                    return ValidationResult.INVALID_PASSWORD;
                }

                return ValidationResult.OK;
            }
            // Reached only when the email passed and password is null.
            return ValidationResult.INVALID_PASSWORD;

        }
        // Reached only when email is null.
        return ValidationResult.INVALID_EMAIL;
    }

    public final void forgotPasswordClick(View view) {
        /**
         * This method is called when user taps on the forgot password link.
         */
        Intent intent = new Intent(getApplicationContext(), com.jalnomex.android.app.forgotpassword.ForgotPasswordActivity.class);
        // SINGLE_TOP reuses ForgotPasswordActivity if it is already at the top instead of stacking
        // a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any findCachedView call. Otherwise findViewById finds nothing and the
        // casts below fail on null.
        setContentView(com.jalnomex.android.R.layout.activity_signin);

        DashboardInitializer.INSTANCE.initialize();

        // Crypto objects are created only on this branch. A missing algorithm, provider or padding
        // is rethrown as a RuntimeException, which ends onCreate.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M
                && FingerprintHelper.INSTANCE.isFingerprintSupported(getApplicationContext())
                && FingerprintHelper.INSTANCE.hasEnrolledFingerprints(getApplicationContext())) {

            try {
                keyStore = KeyStore.getInstance("AndroidKeyStore");
            } catch (java.security.KeyStoreException e) {
                throw new java.lang.RuntimeException("Failed to get an instance of KeyStore", e);
            }
            try {
                keyGenerator = KeyGenerator.getInstance(android.security.keystore.KeyProperties.KEY_ALGORITHM_AES,
                        "AndroidKeyStore");

            } catch (java.security.NoSuchAlgorithmException e) {
                throw new java.lang.RuntimeException("Failed to get an instance of KeyGenerator", e);

            } catch (java.security.NoSuchProviderException e) {
                throw new java.lang.RuntimeException("Failed to get an instance of KeyGenerator", e);

            }
            try {
                // Both ciphers use the same AES/CBC/PKCS7 transformation but are separate
                // instances; only defaultCipher is passed to initCipher in this class.
                defaultCipher = Cipher.getInstance(
                        android.security.keystore.KeyProperties.KEY_ALGORITHM_AES + "/"
                                + android.security.keystore.KeyProperties.BLOCK_MODE_CBC + "/"
                                + android.security.keystore.KeyProperties.ENCRYPTION_PADDING_PKCS7);

                secondaryCipher = Cipher.getInstance(
                        android.security.keystore.KeyProperties.KEY_ALGORITHM_AES + "/"
                                + android.security.keystore.KeyProperties.BLOCK_MODE_CBC + "/"
                                + android.security.keystore.KeyProperties.ENCRYPTION_PADDING_PKCS7);

            } catch (java.security.NoSuchAlgorithmException e) {
                throw new java.lang.RuntimeException("Failed to get an instance of Cipher", e);

            } catch (javax.crypto.NoSuchPaddingException e) {
                throw new java.lang.RuntimeException("Failed to get an instance of Cipher", e);

            }
        }

        // The row's click listener is attached even when updateFingerPrintView later hides the
        // row.
        android.widget.LinearLayout ll = (android.widget.LinearLayout) findCachedView(ViewIds.fingerprint_container);
        ll.setOnClickListener(new FingerprintRowClickListener(this));

        ((AppCompatEditText) findCachedView(ViewIds.email_field)).setOnFocusChangeListener(this);
        ((AppCompatEditText) findCachedView(ViewIds.password_field)).setOnFocusChangeListener(this);
        ((AppCompatEditText) findCachedView(ViewIds.email_field)).addTextChangedListener(new EmailTextWatcher(this));
        ((AppCompatEditText) findCachedView(ViewIds.password_field)).addTextChangedListener(new PasswordTextWatcher(this));
        ((AppCompatEditText) findCachedView(ViewIds.password_field)).setOnEditorActionListener(new PasswordDoneActionListener(this));


        // Read before any colour change so the captured defaults are the layout's own colours.
        ColorStateList textColors = ((AppCompatEditText) findCachedView(ViewIds.email_field)).getTextColors();

        defaultTextColor = textColors.getDefaultColor();
        defaultHintColor = ((AppCompatEditText) findCachedView(ViewIds.email_field)).getCurrentHintTextColor();
        ((AppCompatEditText) findCachedView(ViewIds.password_field)).setTypeface(android.graphics.Typeface.DEFAULT);
        ((AppCompatEditText) findCachedView(ViewIds.password_field)).setTransformationMethod(new android.text.method.PasswordTransformationMethod());

        ((com.jalnomex.android.views.NeatoToolbar) findCachedView(ViewIds.toolbar)).setNavigationIcon(com.jalnomex.android.R.drawable.close);
        ((com.jalnomex.android.views.NeatoToolbar) findCachedView(ViewIds.toolbar)).setNavigationContentDescription(com.jalnomex.android.R.string.accessibility_back_or_close_button);
        com.jalnomex.android.views.NeatoToolbar toolbar = (com.jalnomex.android.views.NeatoToolbar) findCachedView(ViewIds.toolbar);

        String title = getString(com.jalnomex.android.R.string.title_activity_signin);

        toolbar.setTitle(title);

        ((com.jalnomex.android.views.NeatoToolbar) findCachedView(ViewIds.toolbar)).setNavigationOnClickListener(new CloseClickListener(this));

        // A fresh launch has no bundle and starts with empty fields.
        if (savedInstanceState != null) {
            restoreFields();
        }
    }

    @Override
    public void onFocusChange(View v, boolean isFocused) {
        // Applies to any EditText that gains focus, clearing an attention colour set by
        // attemptSignIn.
        if (isFocused && (v instanceof EditText)) {
            EditText tv = (EditText) v;
            tv.setTextColor(defaultTextColor);
            tv.setHintTextColor(defaultHintColor);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Launched in GlobalScope rather than scope, so cancelling job does not cancel it. Every
        // resume launches a new one.
        kotlinx.coroutines.BuildersKt.launch(GlobalScope.INSTANCE, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new UpdateFingerprintViewCoroutine(this, null));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Values go to the preference store rather than outState, and the password goes through
        // putSecureString.
        getPreferenceStore().putString(emailKey, String.valueOf(((AppCompatEditText) findCachedView(ViewIds.email_field)).getText()));
        getPreferenceStore().putSecureString(passwordKey, String.valueOf(((AppCompatEditText) findCachedView(ViewIds.password_field)).getText()));

        getPreferenceStore().putBoolean(fingerprintKey, ((CheckBox) findCachedView(ViewIds.fingerPrintCheckBox)).isChecked());
    }

    /**
     * When fingerprint is available and the checkbox is unchecked, the stored fingerprint
     * credentials are cleared before the sign-in attempt.
     */
    public final void signInClick(final View v) {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M
                && FingerprintHelper.INSTANCE.isFingerprintSupported(getApplicationContext())
                && FingerprintHelper.INSTANCE.hasEnrolledFingerprints(getApplicationContext())) {

            if(!((CheckBox) findCachedView(ViewIds.fingerPrintCheckBox)).isChecked()) {
                // Fingerprint sign-in not selected: clear the stored fingerprint data
                FingerprintHelper.INSTANCE.clearStoredCredentials(getApplicationContext());

            }
        }

        // Runs on every device, whether or not the fingerprint branch above ran.
        attemptSignIn();

    }

    /**
     * Memoizes findViewById by id, with the int key autoboxed. A null result is stored too, but
     * the null check makes the next call look it up again.
     */
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(i);
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(i, view);
        }
        return view;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Forwards to the static getter, so both return the same defaultKey value.
         */
        public final String getDefaultKey() {
            return SignInActivity.getDefaultKey();
        }
    }
}
