/*
 * Runs the screen for changing the account email, where the user enters a new email and a
 * password. The email and password fields drive a validate button that is enabled only when both
 * are non-empty after trimming. On submit, empty fields are tinted with the attention color, and a
 * coroutine runs only if both pass. Field contents are written to the preference store in
 * onSaveInstanceState and read back in onCreate only when the activity is recreated. The
 * coroutines started in onCreate and submitClick run on a main-thread scope that shares one Job,
 * which onDestroy cancels.
 */
package com.jalnomex.android.app.settings.changeemail;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.jalnomex.android.R;
import com.jalnomex.android.ViewIds;
import com.jalnomex.android.base.BaseActivity;
import com.jalnomex.android.helpers.preferences.PreferenceStore;
import com.jalnomex.android.clients.beehive.BeehiveRepository;
import com.jalnomex.android.views.NeatoToolbar;

import java.util.HashMap;
import java.util.concurrent.CancellationException;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.text.StringsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

final public class ChangeEmailActivity extends BaseActivity implements View.OnFocusChangeListener {

    /**
     * Text color of the email field as read in onCreate, before any attention tint; submitClick
     * and onFocusChange use it to undo the tint.
     */
    private int defaultTextColor;
    private int defaultHintColor;
    /**
     * Parent of every coroutine launched on scope, so cancelling it in onDestroy stops load and
     * submit work together.
     */
    private final Job job;
    private final CoroutineScope scope;
    /**
     * Holds the repository until the first getBeehiveRepository call, which runs the provider
     * once; later calls reuse that instance.
     */
    private final Lazy beehiveRepositoryLazy;
    private final String currentEmailKey;
    private final String passwordKey;
    private final String emailKey;
    /**
     * One-element table, filled in the static block, that describes the beehiveRepository property
     * backed by beehiveRepositoryLazy.
     */
    static final KProperty[] properties;
    /**
     * Created on the first findCachedViewById call and keyed by view id.
     */
    private HashMap viewCache;
    public static final ChangeEmailActivity.Companion Companion = new ChangeEmailActivity.Companion(null);

    public final BeehiveRepository getBeehiveRepository() {
        Lazy delegate = this.beehiveRepositoryLazy;
        KProperty property = properties[0];
        return (BeehiveRepository)delegate.getValue();
    }

    /**
     * Fills both input fields and the current-email label from the keys written by
     * onSaveInstanceState, then recomputes the button state. Each missing key gives an empty
     * string.
     */
    private final void restoreState() {
        String email = this.getPreferenceStore().getString(this.emailKey, "");
        AppCompatEditText email_field = (AppCompatEditText)this.findCachedViewById(ViewIds.email_field);
        email_field.setText(email);
        // The password is read with getSecureString because onSaveInstanceState writes it with
        // putSecureString; the two calls must stay paired.
        String password = this.getPreferenceStore().getSecureString(this.passwordKey, "");
        AppCompatEditText password_field = (AppCompatEditText)this.findCachedViewById(ViewIds.password_field);
        password_field.setText(password);
        String currentEmail = this.getPreferenceStore().getString(this.currentEmailKey, "");
        TextView current_email_field = (TextView)this.findCachedViewById(ViewIds.current_email_field);
        current_email_field.setText(currentEmail);
        this.updateValidateButton();
    }

    /**
     * Enables the validate button only when both fields still hold text after trimming, and
     * returns that same result.
     */
    protected final boolean updateValidateButton() {
        AppCompatEditText email_field = (AppCompatEditText)this.findCachedViewById(ViewIds.email_field);
        String emailText = String.valueOf(email_field.getText());
        CharSequence chars = emailText;
        int startIndex = 0;
        int endIndex = chars.length() - 1;
        boolean startFound = false;

        // trim whitespace from both ends
        while (startIndex <= endIndex) {
            char ch = chars.charAt(!startFound ? startIndex : endIndex);
            boolean match = ch <= ' ';
            if (!startFound) {
                if (!match) {
                    startFound = true;
                } else {
                    ++startIndex;
                }
            } else {
                if (!match) {
                    break;
                }

                --endIndex;
            }
        }

        CharSequence trimmed = chars.subSequence(startIndex, endIndex + 1);
        String trimmedEmail = trimmed.toString();
        // The comparison is true only for an empty string, so valid means the trimmed email has at
        // least one character.
        boolean valid = !StringsKt.equals(trimmedEmail, "", true);
        AppCompatEditText password_field = (AppCompatEditText)this.findCachedViewById(ViewIds.password_field);
        String passwordText = String.valueOf(password_field.getText());
        chars = passwordText;
        startIndex = 0;
        endIndex = chars.length() - 1;
        startFound = false;

        // trim whitespace from both ends
        while (startIndex <= endIndex) {
            char ch = chars.charAt(!startFound ? startIndex : endIndex);
            boolean match = ch <= ' ';
            if (!startFound) {
                if (!match) {
                    startFound = true;
                } else {
                    ++startIndex;
                }
            } else {
                if (!match) {
                    break;
                }

                --endIndex;
            }
        }

        trimmed = chars.subSequence(startIndex, endIndex + 1);
        String trimmedPassword = trimmed.toString();
        boolean passwordFilled = !StringsKt.equals(trimmedPassword, "", true);
        // Combines the email result with the password check; both fields must be filled.
        valid = valid && passwordFilled;
        Button validateButton = (Button)this.findCachedViewById(ViewIds.validate_email_btn);
        validateButton.setEnabled(valid);
        return valid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findCachedViewById call, because the lookups below
        // depend on it.
        this.setContentView(R.layout.activity_change_email);
        AppCompatEditText email_field = (AppCompatEditText)this.findCachedViewById(ViewIds.email_field);
        email_field.setOnFocusChangeListener(this);
        AppCompatEditText password_field = (AppCompatEditText)this.findCachedViewById(ViewIds.password_field);
        password_field.setOnFocusChangeListener(this);
        AppCompatEditText editText = (AppCompatEditText)this.findCachedViewById(ViewIds.email_field);
        // Captures the untinted colors here, before submitClick can apply the attention color, so
        // later resets have a baseline.
        ColorStateList textColors = editText.getTextColors();
        this.defaultTextColor = textColors.getDefaultColor();
        editText = (AppCompatEditText)this.findCachedViewById(ViewIds.email_field);
        this.defaultHintColor = editText.getCurrentHintTextColor();
        editText = (AppCompatEditText)this.findCachedViewById(ViewIds.password_field);
        // Sets the typeface to DEFAULT and hides the password characters with
        // PasswordTransformationMethod.
        editText.setTypeface(Typeface.DEFAULT);
        editText = (AppCompatEditText)this.findCachedViewById(ViewIds.password_field);
        editText.setTransformationMethod(new PasswordTransformationMethod());
        editText = (AppCompatEditText)this.findCachedViewById(ViewIds.email_field);
        editText.addTextChangedListener(new EmailTextWatcher(this));
        editText = (AppCompatEditText)this.findCachedViewById(ViewIds.password_field);
        editText.addTextChangedListener(new PasswordTextWatcher(this));
        editText = (AppCompatEditText)this.findCachedViewById(ViewIds.password_field);
        editText.setOnEditorActionListener(new PasswordEditorActionListener(this));
        NeatoToolbar toolbar = (NeatoToolbar)this.findCachedViewById(ViewIds.toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar = (NeatoToolbar)this.findCachedViewById(ViewIds.toolbar);
        toolbar.setNavigationContentDescription(R.string.accessibility_back_or_close_button);
        toolbar = (NeatoToolbar)this.findCachedViewById(ViewIds.toolbar);
        String title = this.getString(R.string.title_activity_change_email);
        toolbar.setTitle(title);
        toolbar = (NeatoToolbar)this.findCachedViewById(ViewIds.toolbar);
        toolbar.setNavigationOnClickListener(new NavigationClickListener(this));
        // Saved field values are restored only when the activity is recreated; on a fresh start
        // the fields keep their layout contents.
        if (savedInstanceState != null) {
            this.restoreState();
        }

        // Launches the load coroutine on every creation, including a restore; onDestroy cancels it
        // through job if it is still running.
        BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new LoadStateCoroutine(this, null));
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focusing a field that submitClick tinted puts back its normal text and hint colors.
        if (hasFocus && v instanceof EditText) {
            ((EditText)v).setTextColor(this.defaultTextColor);
            ((EditText)v).setHintTextColor(this.defaultHintColor);
        }

    }

    @Override
    protected void onDestroy() {
        // Cancelling the shared job stops every coroutine on scope before the activity tears down.
        job.cancel((CancellationException) null);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Also stores the three values in the preference store under fixed keys, where
        // restoreState later reads them.
        super.onSaveInstanceState(outState);
        this.getPreferenceStore().putString(this.emailKey, String.valueOf(((AppCompatEditText)this.findCachedViewById(ViewIds.email_field)).getText()));
        this.getPreferenceStore().putSecureString(this.passwordKey, String.valueOf(((AppCompatEditText)this.findCachedViewById(ViewIds.password_field)).getText()));
        this.getPreferenceStore().putString(this.currentEmailKey, ((TextView)this.findCachedViewById(ViewIds.current_email_field)).getText().toString());
    }

    /**
     * Checks the email and the password on their own, so both fields can be tinted in one pass,
     * and starts the submit coroutine only if neither fails.
     */
    public final void submitClick(View view) {
        ((AppCompatEditText)this.findCachedViewById(ViewIds.email_field)).setTextColor(this.defaultTextColor);
        ((AppCompatEditText)this.findCachedViewById(ViewIds.password_field)).setTextColor(this.defaultTextColor);
        ((AppCompatEditText)this.findCachedViewById(ViewIds.email_field)).setHintTextColor(this.defaultHintColor);
        ((AppCompatEditText)this.findCachedViewById(ViewIds.password_field)).setHintTextColor(this.defaultHintColor);
        // Resets all tints first so that a field fixed since the last tap loses its highlight.
        AppCompatEditText email_field = (AppCompatEditText)this.findCachedViewById(ViewIds.email_field);
        boolean valid;
        // A null Editable counts as empty and is tinted the same way as blank input.
        if (email_field.getText() == null) {
            valid = false;
            ((AppCompatEditText)this.findCachedViewById(ViewIds.email_field)).setTextColor(this.getResources().getColor(R.color.color_attention));
            ((AppCompatEditText)this.findCachedViewById(ViewIds.email_field)).setHintTextColor(this.getResources().getColor(R.color.color_attention));
        } else {
            AppCompatEditText emailInput = (AppCompatEditText)this.findCachedViewById(ViewIds.email_field);
            String emailText = String.valueOf(emailInput.getText());
            CharSequence chars = emailText;
            int startIndex = 0;
            int endIndex = chars.length() - 1;
            boolean startFound = false;

            // trim whitespace from both ends
            while (startIndex <= endIndex) {
                char ch = chars.charAt(!startFound ? startIndex : endIndex);
                boolean match = ch <= ' ';
                if (!startFound) {
                    if (!match) {
                        startFound = true;
                    } else {
                        ++startIndex;
                    }
                } else {
                    if (!match) {
                        break;
                    }

                    --endIndex;
                }
            }

            String trimmedEmail = chars.subSequence(startIndex, endIndex + 1).toString();
            boolean emailFilled = !StringsKt.equals(trimmedEmail, "", true);
            // For an email of "  " the trimmed text is empty, so the field is tinted and valid
            // becomes false.
            if (emailFilled) {
                valid = true;
            } else {
                ((AppCompatEditText)this.findCachedViewById(ViewIds.email_field)).setTextColor(this.getResources().getColor(R.color.color_attention));
                ((AppCompatEditText)this.findCachedViewById(ViewIds.email_field)).setHintTextColor(this.getResources().getColor(R.color.color_attention));
                valid = false;
            }
        }

        // The password check may only clear valid; a filled password leaves the email result as it
        // was. For an email of "a@b" with password "  ", valid goes from true to false.
        AppCompatEditText password_field = (AppCompatEditText)this.findCachedViewById(ViewIds.password_field);
        if (password_field.getText() == null) {
            valid = false;
            ((AppCompatEditText)this.findCachedViewById(ViewIds.password_field)).setTextColor(this.getResources().getColor(R.color.color_attention));
            ((AppCompatEditText)this.findCachedViewById(ViewIds.password_field)).setHintTextColor(this.getResources().getColor(R.color.color_attention));
        } else {
            AppCompatEditText passwordInput = (AppCompatEditText)this.findCachedViewById(ViewIds.password_field);
            String passwordText = String.valueOf(passwordInput.getText());
            CharSequence chars = passwordText;
            int startIndex = 0;
            int endIndex = chars.length() - 1;
            boolean startFound = false;

            // trim whitespace from both ends
            while (startIndex <= endIndex) {
                char ch = chars.charAt(!startFound ? startIndex : endIndex);
                boolean match = ch <= ' ';
                if (!startFound) {
                    if (!match) {
                        startFound = true;
                    } else {
                        ++startIndex;
                    }
                } else {
                    if (!match) {
                        break;
                    }

                    --endIndex;
                }
            }

            String trimmedPassword = chars.subSequence(startIndex, endIndex + 1).toString();
            boolean passwordEmpty = StringsKt.equals(trimmedPassword, "", true);
            if (passwordEmpty) {
                valid = false;
                ((AppCompatEditText)this.findCachedViewById(ViewIds.password_field)).setTextColor(this.getResources().getColor(R.color.color_attention));
                ((AppCompatEditText)this.findCachedViewById(ViewIds.password_field)).setHintTextColor(this.getResources().getColor(R.color.color_attention));
            }
        }

        // Runs only when both checks passed.
        if (valid) {
            BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SubmitCoroutine(this, null));
        }

    }

    // looks up views once and caches them by id
    public View findCachedViewById(int id) {
        // The map is created lazily on the first lookup.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(id);
        // A lookup that returns null stores null, so later calls for that id search the view
        // hierarchy again instead of reusing the null.
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    static {
        // Builds the property reference for beehiveRepository once per class load and stores it in
        // properties, where getBeehiveRepository reads index 0.
        KProperty[] delegatedProperties = new KProperty[1];
        PropertyReference1Impl reference = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ChangeEmailActivity.class), "beehiveRepository", "getBeehiveRepository()Lcom/jalnomex/android/clients/beehive/BeehiveRepository;");
        Reflection.property1(reference);
        delegatedProperties[0] = reference;
        properties = delegatedProperties;
    }

    public ChangeEmailActivity() {
        // The job has no parent, so only onDestroy cancels it; the scope built on it dispatches to
        // the main thread.
        this.job = JobKt.Job((Job)null);
        this.scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getMain().plus(this.job));
        this.beehiveRepositoryLazy = LazyKt.lazy(new BeehiveRepositoryProvider(this, null, null));
        // Keys used in the preference store by onSaveInstanceState and restoreState; changing one
        // breaks restoring values saved under the old key.
        this.currentEmailKey = "CURRENT_EMAIL";
        this.passwordKey = "PASSWORD";
        this.emailKey = "EMAIL";
    }

    /**
     * Holds no members; its only instance is the static Companion field.
     */
    public static final class Companion {
        private Companion() {
        }

        /**
         * The marker parameter only selects this overload, which forwards to the private
         * constructor.
         */
        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
