package com.jalnomex.android.app.forgotpassword;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatEditText;

import com.jalnomex.android.R;
import com.jalnomex.android.ViewIds;
import com.jalnomex.android.annotations.TrackedScreen;
import com.jalnomex.android.base.BaseActivity;
import com.jalnomex.android.helpers.preferences.PreferenceStore;
import com.jalnomex.android.clients.beehive.BeehiveRepository;
import com.jalnomex.android.views.NeatoToolbar;

import java.util.HashMap;
import java.util.concurrent.CancellationException;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

/**
 * <h1>ForgotPasswordActivity</h1>
 *
 * This class handles forgot password functionality.
 *
 */
@TrackedScreen
public final class ForgotPasswordActivity extends BaseActivity implements View.OnFocusChangeListener {

    public static final Companion Companion = new Companion();
    private static final String TAG = "ForgotPasswordActivity";

    private final String       emailKey = "EMAIL";
    private final Job        job      = JobKt.Job(null);
    private final CoroutineScope scope = CoroutineScopeKt.CoroutineScope((Dispatchers.getMain().plus(this.job)));
    private final kotlin.Lazy beehiveRepositoryDelegate
                = kotlin.LazyKt.lazy(new BeehiveRepositoryProvider(this, null, null));
    private HashMap _$_findViewCache;

    private int hintColor;

    private int textColor;

    public static final class Companion {
        private Companion() {
        }
    }

    /**
     * Static accessor lets helper classes that only hold an activity reference reach the private
     * repository getter.
     */
    public static final BeehiveRepository beehiveRepositoryOf(ForgotPasswordActivity activity) {
        return activity.getBeehiveRepository();
    }

    public final int getHintColor() {
        return this.hintColor;
    }

    public final int getTextColor() {
        return this.textColor;
    }

    /**
     * Sets the field from the stored value, defaulting to "", then updates the button state to
     * match the restored text.
     */
    private final void loadSavedEmail() {
        String savedEmail = getPreferenceStore().getString(this.emailKey, "");
        ((AppCompatEditText) _$_findCachedViewById(ViewIds.email_field)).setText(savedEmail);
        updateRecoverButton();
    }

    // Enables the recover button only when the trimmed email is not empty.
    protected final boolean updateRecoverButton() {
        // Text is trimmed first, so an input of only spaces, e.g. "   ", counts as empty and keeps
        // the button disabled.
        boolean hasText;
        if (kotlin.text.StringsKt.equals(String.valueOf(((AppCompatEditText)
                _$_findCachedViewById(ViewIds.email_field)).getText()).trim(),
                "", true)) {
            hasText = false;
        } else {
            hasText = true;
        }
        Button recover_btn = (Button) _$_findCachedViewById(ViewIds.recover_btn);
        recover_btn.setEnabled(hasText);
        return hasText;
    }

    public final void finishClick(View view) {
        finish();
    }

    public final void okSubmit(View view) {
        // A null or blank (whitespace-only) email marks the field with the attention color and
        // returns early. The coroutine is launched only for a non-blank email.
        if (((AppCompatEditText) _$_findCachedViewById(ViewIds.email_field)).getText() != null) {
            if (kotlin.text.StringsKt.equals(
                    String.valueOf(((AppCompatEditText)
                            _$_findCachedViewById(ViewIds.email_field)).getText()).trim(), "", true)) {
                ((AppCompatEditText)
                        _$_findCachedViewById(ViewIds.email_field)).setTextColor(
                        getResources().getColor(R.color.color_attention));
                ((AppCompatEditText)
                        _$_findCachedViewById(ViewIds.email_field)).setHintTextColor(
                        getResources().getColor(R.color.color_attention));
                return;
            }
        } else {
            ((AppCompatEditText) _$_findCachedViewById(ViewIds.email_field)).setTextColor(getResources().getColor(R.color.color_attention));
            ((AppCompatEditText) _$_findCachedViewById(ViewIds.email_field)).setHintTextColor(getResources().getColor(R.color.color_attention));
            return;
        }
        kotlinx.coroutines.BuildersKt.launch(this.scope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new RecoverPasswordCoroutine(this, null));
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_forgot_password);
        ((AppCompatEditText)
                _$_findCachedViewById(ViewIds.email_field)).setOnFocusChangeListener(this);
        ((AppCompatEditText) _$_findCachedViewById(ViewIds.email_field)).addTextChangedListener(new EmailTextWatcher(this));
        ((AppCompatEditText) _$_findCachedViewById(ViewIds.email_field)).setOnEditorActionListener(new EmailEditorActionListener(this));

        // Default text and hint colors are captured right after inflation, before okSubmit can
        // apply the attention color. onFocusChange uses them to restore the field.
        AppCompatEditText appCompatEditText = (AppCompatEditText)
                _$_findCachedViewById(ViewIds.email_field);
        ColorStateList textColors = appCompatEditText.getTextColors();
        this.textColor = textColors.getDefaultColor();

        AppCompatEditText appCompatEditText2 = (AppCompatEditText)
                _$_findCachedViewById(ViewIds.email_field);
        this.hintColor = appCompatEditText2.getCurrentHintTextColor();

        ((NeatoToolbar) _$_findCachedViewById(ViewIds.toolbar)).setNavigationIcon(R.drawable.close);
        ((NeatoToolbar) _$_findCachedViewById(ViewIds.toolbar)).setNavigationContentDescription(
                R.string.accessibility_back_or_close_button);

        NeatoToolbar neatoToolbar = (NeatoToolbar)
                _$_findCachedViewById(ViewIds.toolbar);
        String string = getString(R.string.title_activity_forgot_password);
        neatoToolbar.setTitle(string);
        ((NeatoToolbar)
                _$_findCachedViewById(ViewIds.toolbar)).setNavigationOnClickListener(new ToolbarNavigationClickListener(this));
        ((NeatoToolbar)
                _$_findCachedViewById(ViewIds.toolbar)).setOnMenuItemClickListener(new ToolbarMenuItemClickListener(this));
        ((NeatoToolbar) _$_findCachedViewById(ViewIds.toolbar)).inflateMenu(R.menu.menu_forgot_password);
        ((NeatoToolbar)
                _$_findCachedViewById(ViewIds.toolbar)).hideActionIcon(R.id.action_check);

        // The saved email is restored only when the activity is being recreated (non-null bundle).
        // A fresh launch leaves the field empty even if the preference store still holds an email.
        if (bundle != null) {
            loadSavedEmail();
        }
    }

    @Override
    public void onFocusChange(View view, boolean z) {
        // Colors are reset only when focus is gained and only on EditText views. This clears the
        // attention color that okSubmit sets on a blank submit.
        if (z && (view instanceof EditText)) {
            EditText editText = (EditText) view;
            editText.setTextColor(this.textColor);
            editText.setHintTextColor(this.hintColor);
        }
    }

    @Override
    protected void onDestroy() {
        job.cancel((CancellationException) null);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        PreferenceStore preferenceStore = getPreferenceStore();
        String key = this.emailKey;
        AppCompatEditText appCompatEditText = (AppCompatEditText)
                _$_findCachedViewById(ViewIds.email_field);
        // The email goes into the preference store, not the bundle, under the same key
        // loadSavedEmail reads. It therefore outlives this activity instance, and a null text is
        // stored as the string "null".
        preferenceStore.putString(key, String.valueOf(appCompatEditText.getText()));
    }

    private final BeehiveRepository getBeehiveRepository() {
        kotlin.Lazy delegate = this.beehiveRepositoryDelegate;
        return (BeehiveRepository) delegate.getValue();
    }

    /**
     * Lookups are cached per view id. A null result is also stored, but the get returns null
     * again, so a missing id is looked up again on every call. Valid only after setContentView.
     */
    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this._$_findViewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

}
