/*
 * Drives a change-password screen with three masked fields for the current password, the new
 * password and its confirmation. onCreate styles the fields, wires the toolbar, text watchers and
 * editor action to helper objects, and restores any values that onSaveInstanceState stored under
 * three fixed keys. updateSubmitState enables the submit button only when each field is non-blank
 * after trimming. submitClick checks the same rule, also requires the confirmation to equal the
 * new password, paints failing fields in the attention color and, when all checks pass, launches a
 * SubmitPasswordTask on a main-thread coroutine scope. That scope hangs off one Job that onDestroy
 * cancels, and field and toolbar lookups go through findCachedView's per-id cache.
 */
package com.jalnomex.android.app.settings.changepassword;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatEditText;

import com.jalnomex.android.R;
import com.jalnomex.android.ViewIds;
import com.jalnomex.android.base.BaseActivity;

import com.jalnomex.android.clients.beehive.BeehiveRepository;
import com.jalnomex.android.views.NeatoToolbar;

import java.util.HashMap;
import java.util.concurrent.CancellationException;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.text.StringsKt;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

/**
 * Registered in onCreate as the focus listener of all three password fields, so focusing a field
 * restores its normal colors.
 */
public final class ChangePasswordActivity extends BaseActivity implements View.OnFocusChangeListener {

    public static final Companion Companion = new Companion();

    /**
     * The repository is built on the first getBeehiveRepository call, not when the activity is
     * constructed.
     */
    private final Lazy beehiveRepositoryLazy = LazyKt.lazy(new BeehiveRepositoryFactory(this, null, null));
    /**
     * Set in onCreate from the old-password field's hint color before any attention color is
     * applied; all three fields are reset to this value.
     */
    private int defaultHintColor;
    /**
     * Set in onCreate from the old-password field's default text color; submitClick and
     * onFocusChange use it to undo the attention color.
     */
    private int defaultTextColor;
    /**
     * Created on the first findCachedView call; it maps a view id to the view found for it.
     */
    private HashMap viewCache;
    /**
     * Parent job of scope: cancelling it in onDestroy cancels coroutines launched through scope,
     * such as the submit task.
     */
    private final Job job = JobKt.Job(null);
    /**
     * Bundle keys shared by onSaveInstanceState and restoreFields; the two must use the same
     * strings or restored fields come back empty.
     */
    private final String oldPasswordKey = "OLD_PASSWORD";
    private final String passwordKey = "PASSWORD";
    /**
     * Coroutines started here run on the main dispatcher, so they can touch views directly, and
     * they stop when job is cancelled.
     */
    private final CoroutineScope scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getMain().plus(this.job));
    private final String verifyPasswordKey = "VERIFY_PASSWORD";
    /**
     * Holds the bundle passed to onCreate; it stays null on a fresh start, so restoreFields then
     * does nothing.
     */
    private Bundle savedFieldState;

    /**
     * Copies the saved texts back into the three fields, then recomputes the submit button state,
     * because setting text alone does not enable the button here.
     */
    private final void restoreFields() {
        Bundle state = this.savedFieldState;
        if (state == null) {
            return;
        }
        // A missing key gives an empty string, which leaves the field blank and keeps the submit
        // button disabled.
        String oldPassword = state.getString(this.oldPasswordKey, "");
        ((AppCompatEditText) findCachedView(ViewIds.old_password_field)).setText(oldPassword);
        String password = state.getString(this.passwordKey, "");
        ((AppCompatEditText) findCachedView(ViewIds.password_field)).setText(password);
        String verifyPassword = state.getString(this.verifyPasswordKey, "");
        ((AppCompatEditText) findCachedView(ViewIds.verify_password_field)).setText(verifyPassword);
        updateSubmitState();
    }

    /**
     * Returns true only when all three fields are non-blank after trimming, and enables the submit
     * button to match; whether the confirmation matches the new password is not checked here.
     */
    protected final boolean updateSubmitState() {
        AppCompatEditText old_password_field = (AppCompatEditText) findCachedView(ViewIds.old_password_field);
        String oldPassword = String.valueOf(old_password_field.getText());
        AppCompatEditText password_field = (AppCompatEditText) findCachedView(ViewIds.password_field);
        String password = String.valueOf(password_field.getText());
        AppCompatEditText verify_password_field = (AppCompatEditText) findCachedView(ViewIds.verify_password_field);
        String verifyPassword = String.valueOf(verify_password_field.getText());
        CharSequence charSequence = oldPassword;
        // Two-pointer trim: i moves right past characters at or below ' ', then length moves left
        // the same way. For "  ab " i ends at 2, length at 3, giving "ab". For "  " i passes
        // length and the result is empty; for "" the loop never runs.
        int length = charSequence.length() - 1;
        int i = 0;
        boolean match = false;
        // Trim leading and trailing whitespace
        while (i <= length) {
            boolean isWhitespace = charSequence.charAt(!match ? i : length) <= ' ';
            if (!match) {
                if (!isWhitespace) {
                    match = true;
                } else {
                    i++;
                }
            } else if (!isWhitespace) {
                break;
            } else {
                length--;
            }
        }
        boolean submitEnabled = true;
        // Comparing to "" with ignoreCase set is just an emptiness test on the trimmed text; a
        // blank old password makes enabled false.
        boolean enabled = !StringsKt.equals(charSequence.subSequence(i, length + 1).toString(), "", true);
        CharSequence charSequence2 = password;
        int length2 = charSequence2.length() - 1;
        int i2 = 0;
        boolean match2 = false;
        // Trim leading and trailing whitespace
        while (i2 <= length2) {
            boolean isWhitespace2 = charSequence2.charAt(!match2 ? i2 : length2) <= ' ';
            if (!match2) {
                if (!isWhitespace2) {
                    match2 = true;
                } else {
                    i2++;
                }
            } else if (!isWhitespace2) {
                break;
            } else {
                length2--;
            }
        }
        // Each later field can only turn enabled off, never back on, so one blank field disables
        // submit.
        if (StringsKt.equals(charSequence2.subSequence(i2, length2 + 1).toString(), "", true)) {
            enabled = false;
        }
        CharSequence charSequence3 = verifyPassword;
        int length3 = charSequence3.length() - 1;
        int i3 = 0;
        boolean match3 = false;
        // Trim leading and trailing whitespace
        while (i3 <= length3) {
            boolean isWhitespace3 = charSequence3.charAt(!match3 ? i3 : length3) <= ' ';
            if (!match3) {
                if (!isWhitespace3) {
                    match3 = true;
                } else {
                    i3++;
                }
            } else if (!isWhitespace3) {
                break;
            } else {
                length3--;
            }
        }
        if (StringsKt.equals(charSequence3.subSequence(i3, length3 + 1).toString(), "", true)) {
            enabled = false;
        }
        // The button is looked up with findViewById, not through the view cache.
        View submitButton = findViewById(R.id.submit_btn);
        if (!enabled) {
            submitEnabled = false;
        }
        // submitEnabled always ends equal to enabled, so the button state and the return value
        // agree.
        submitButton.setEnabled(submitEnabled);
        return enabled;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before any findCachedView call; before it, lookups would return
        // null and be cached.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        ((AppCompatEditText) findCachedView(ViewIds.old_password_field)).setOnFocusChangeListener(this);
        ((AppCompatEditText) findCachedView(ViewIds.password_field)).setOnFocusChangeListener(this);
        ((AppCompatEditText) findCachedView(ViewIds.verify_password_field)).setOnFocusChangeListener(this);
        // The default colors are read before any field is recolored, so they hold the layout's own
        // colors.
        AppCompatEditText old_password_field = (AppCompatEditText) findCachedView(ViewIds.old_password_field);
        ColorStateList textColors = old_password_field.getTextColors();
        this.defaultTextColor = textColors.getDefaultColor();
        AppCompatEditText old_password_field2 = (AppCompatEditText) findCachedView(ViewIds.old_password_field);
        this.defaultHintColor = old_password_field2.getCurrentHintTextColor();
        AppCompatEditText old_password_field3 = (AppCompatEditText) findCachedView(ViewIds.old_password_field);
        // The typeface is set before the transformation method on each of the three fields; the
        // transformation masks the typed characters.
        old_password_field3.setTypeface(Typeface.DEFAULT);
        AppCompatEditText old_password_field4 = (AppCompatEditText) findCachedView(ViewIds.old_password_field);
        old_password_field4.setTransformationMethod(new PasswordTransformationMethod());
        AppCompatEditText password_field = (AppCompatEditText) findCachedView(ViewIds.password_field);
        password_field.setTypeface(Typeface.DEFAULT);
        AppCompatEditText password_field2 = (AppCompatEditText) findCachedView(ViewIds.password_field);
        password_field2.setTransformationMethod(new PasswordTransformationMethod());
        AppCompatEditText verify_password_field = (AppCompatEditText) findCachedView(ViewIds.verify_password_field);
        verify_password_field.setTypeface(Typeface.DEFAULT);
        AppCompatEditText verify_password_field2 = (AppCompatEditText) findCachedView(ViewIds.verify_password_field);
        verify_password_field2.setTransformationMethod(new PasswordTransformationMethod());
        ((NeatoToolbar) findCachedView(ViewIds.toolbar)).setNavigationIcon(R.drawable.back);
        ((NeatoToolbar) findCachedView(ViewIds.toolbar)).setNavigationContentDescription(R.string.accessibility_back_or_close_button);
        NeatoToolbar neatoToolbar = (NeatoToolbar) findCachedView(ViewIds.toolbar);
        neatoToolbar.setTitle(getString(R.string.title_activity_change_password));
        ((NeatoToolbar) findCachedView(ViewIds.toolbar)).setNavigationOnClickListener(new BackClickListener(this));
        ((NeatoToolbar) findCachedView(ViewIds.toolbar)).setOnMenuItemClickListener(new MenuItemClickListener(this));
        ((AppCompatEditText) findCachedView(ViewIds.old_password_field)).addTextChangedListener(new OldPasswordWatcher(this));
        ((AppCompatEditText) findCachedView(ViewIds.password_field)).addTextChangedListener(new PasswordWatcher(this));
        ((AppCompatEditText) findCachedView(ViewIds.verify_password_field)).addTextChangedListener(new VerifyPasswordWatcher(this));
        ((AppCompatEditText) findCachedView(ViewIds.verify_password_field)).setOnEditorActionListener(new VerifyEditorActionListener(this));
        // savedInstanceState is non-null only when the activity is recreated, such as after a
        // rotation; it then refills the fields and the button state.
        if (savedInstanceState != null) {
            this.savedFieldState = savedInstanceState;
            restoreFields();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Any EditText that gains focus gets its default colors back, clearing the red highlight
        // that submitClick may have set.
        if (hasFocus && (v instanceof EditText)) {
            EditText editText = (EditText) v;
            editText.setTextColor(this.defaultTextColor);
            editText.setHintTextColor(this.defaultHintColor);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling before super.onDestroy stops the submit task from running on after the screen
        // is gone.
        job.cancel((CancellationException) null);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the raw text of each field, not trimmed, so restoreFields brings back exactly
        // what was typed.
        super.onSaveInstanceState(outState);
        AppCompatEditText old_password_field = (AppCompatEditText) findCachedView(ViewIds.old_password_field);
        outState.putString(this.oldPasswordKey, String.valueOf(old_password_field.getText()));
        AppCompatEditText password_field = (AppCompatEditText) findCachedView(ViewIds.password_field);
        outState.putString(this.passwordKey, String.valueOf(password_field.getText()));
        AppCompatEditText verify_password_field = (AppCompatEditText) findCachedView(ViewIds.verify_password_field);
        outState.putString(this.verifyPasswordKey, String.valueOf(verify_password_field.getText()));
    }

    /**
     * Validates the three fields and starts the password submission only when all checks pass;
     * each failing field is recolored, and ok ends false if any check fails.
     */
    public final void submitClick(View view) {
        boolean ok = true;
        ((AppCompatEditText) findCachedView(ViewIds.old_password_field)).setTextColor(this.defaultTextColor);
        ((AppCompatEditText) findCachedView(ViewIds.password_field)).setTextColor(this.defaultTextColor);
        ((AppCompatEditText) findCachedView(ViewIds.verify_password_field)).setTextColor(this.defaultTextColor);
        ((AppCompatEditText) findCachedView(ViewIds.old_password_field)).setHintTextColor(this.defaultHintColor);
        ((AppCompatEditText) findCachedView(ViewIds.password_field)).setHintTextColor(this.defaultHintColor);
        ((AppCompatEditText) findCachedView(ViewIds.verify_password_field)).setHintTextColor(this.defaultHintColor);
        // Colors are reset first so that fields fixed since the last attempt lose their highlight.
        AppCompatEditText old_password_field = (AppCompatEditText) findCachedView(ViewIds.old_password_field);
        if (old_password_field.getText() != null) {
            AppCompatEditText old_password_field2 = (AppCompatEditText) findCachedView(ViewIds.old_password_field);
            CharSequence charSequence = String.valueOf(old_password_field2.getText());
            int length = charSequence.length() - 1;
            int i = 0;
            boolean match = false;
            // Trim leading and trailing whitespace
            while (i <= length) {
                boolean isWhitespace = charSequence.charAt(!match ? i : length) <= ' ';
                if (!match) {
                    if (!isWhitespace) {
                        match = true;
                    } else {
                        i++;
                    }
                } else if (!isWhitespace) {
                    break;
                } else {
                    length--;
                }
            }
            // Blank means empty after the same trim as in updateSubmitState, so "   " fails and
            // gets the attention color.
            if (!StringsKt.equals(charSequence.subSequence(i, length + 1).toString(), "", true)) {
                ok = true;
            } else {
                ok = false;
                ((AppCompatEditText) findCachedView(ViewIds.old_password_field)).setTextColor(getResources().getColor(R.color.color_attention));
                ((AppCompatEditText) findCachedView(ViewIds.old_password_field)).setHintTextColor(getResources().getColor(R.color.color_attention));
            }
        } else {
            ok = false;
            ((AppCompatEditText) findCachedView(ViewIds.old_password_field)).setTextColor(getResources().getColor(R.color.color_attention));
            ((AppCompatEditText) findCachedView(ViewIds.old_password_field)).setHintTextColor(getResources().getColor(R.color.color_attention));
        }
        AppCompatEditText password_field = (AppCompatEditText) findCachedView(ViewIds.password_field);
        if (password_field.getText() != null) {
            AppCompatEditText password_field2 = (AppCompatEditText) findCachedView(ViewIds.password_field);
            CharSequence charSequence2 = String.valueOf(password_field2.getText());
            int length2 = charSequence2.length() - 1;
            int i2 = 0;
            boolean match2 = false;
            // Trim leading and trailing whitespace
            while (i2 <= length2) {
                boolean isWhitespace2 = charSequence2.charAt(!match2 ? i2 : length2) <= ' ';
                if (!match2) {
                    if (!isWhitespace2) {
                        match2 = true;
                    } else {
                        i2++;
                    }
                } else if (!isWhitespace2) {
                    break;
                } else {
                    length2--;
                }
            }
            // Unlike the old-password branch, this one never sets ok back to true, so an earlier
            // failure stays in effect.
            if (StringsKt.equals(charSequence2.subSequence(i2, length2 + 1).toString(), "", true)) {
                ok = false;
                ((AppCompatEditText) findCachedView(ViewIds.password_field)).setTextColor(getResources().getColor(R.color.color_attention));
                ((AppCompatEditText) findCachedView(ViewIds.password_field)).setHintTextColor(getResources().getColor(R.color.color_attention));
            }
        } else {
            ok = false;
            ((AppCompatEditText) findCachedView(ViewIds.password_field)).setTextColor(getResources().getColor(R.color.color_attention));
            ((AppCompatEditText) findCachedView(ViewIds.password_field)).setHintTextColor(getResources().getColor(R.color.color_attention));
        }
        AppCompatEditText verify_password_field = (AppCompatEditText) findCachedView(ViewIds.verify_password_field);
        if (verify_password_field.getText() != null) {
            AppCompatEditText verify_password_field2 = (AppCompatEditText) findCachedView(ViewIds.verify_password_field);
            CharSequence charSequence3 = String.valueOf(verify_password_field2.getText());
            int length3 = charSequence3.length() - 1;
            int i3 = 0;
            boolean match3 = false;
            // Trim leading and trailing whitespace
            while (i3 <= length3) {
                boolean isWhitespace3 = charSequence3.charAt(!match3 ? i3 : length3) <= ' ';
                if (!match3) {
                    if (!isWhitespace3) {
                        match3 = true;
                    } else {
                        i3++;
                    }
                } else if (!isWhitespace3) {
                    break;
                } else {
                    length3--;
                }
            }
            // The match test runs only when the confirmation is non-blank, and only a mismatch
            // opens a dialog; blank fields are shown by color alone.
            if (!StringsKt.equals(charSequence3.subSequence(i3, length3 + 1).toString(), "", true)) {
                AppCompatEditText verify_password_field3 = (AppCompatEditText) findCachedView(ViewIds.verify_password_field);
                String verifyValue = String.valueOf(verify_password_field3.getText());
                AppCompatEditText password_field3 = (AppCompatEditText) findCachedView(ViewIds.password_field);
                // The comparison uses the untrimmed texts and is case-sensitive, so "abc" and "abc
                // " count as different.
                if (!verifyValue.equals(String.valueOf(password_field3.getText()))) {
                    ok = false;
                    ((AppCompatEditText) findCachedView(ViewIds.verify_password_field)).setTextColor(getResources().getColor(R.color.color_attention));
                    ((AppCompatEditText) findCachedView(ViewIds.verify_password_field)).setHintTextColor(getResources().getColor(R.color.color_attention));
                    // Shows a dialog with the cannot-change-password title, the
                    // password-does-not-match message and an OK button.
                    showDialog(R.string.cannot_change_password, R.string.password_does_not_match, false, OkDialogListener.INSTANCE, null, null, R.string.ok, -1, -1);
                }
            } else {
                ok = false;
                ((AppCompatEditText) findCachedView(ViewIds.verify_password_field)).setTextColor(getResources().getColor(R.color.color_attention));
                ((AppCompatEditText) findCachedView(ViewIds.verify_password_field)).setHintTextColor(getResources().getColor(R.color.color_attention));
            }
        } else {
            ok = false;
            ((AppCompatEditText) findCachedView(ViewIds.verify_password_field)).setTextColor(getResources().getColor(R.color.color_attention));
            ((AppCompatEditText) findCachedView(ViewIds.verify_password_field)).setHintTextColor(getResources().getColor(R.color.color_attention));
        }
        if (ok) {
            // Runs SubmitPasswordTask on scope with default start and no extra context, so it runs
            // on the main dispatcher and is cancelled with job.
            BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SubmitPasswordTask(this, null));
        }
    }

    public final BeehiveRepository getBeehiveRepository() {
        // The first call builds the repository through BeehiveRepositoryFactory; later calls
        // return the same instance.
        return (BeehiveRepository) this.beehiveRepositoryLazy.getValue();
    }

    // Looks up views by id once and caches them
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        // When findViewById returns null, null is stored, so the next call for that id looks it up
        // again.
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    /**
     * The private constructor means only this activity creates the single Companion instance.
     */
    public static final class Companion {
        private Companion() {
        }
    }
}
