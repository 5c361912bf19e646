/*
 * Shows a screen where the user types an email to ask for password recovery, keeping a recover
 * button enabled only while the field holds non-blank text. onCreate wires the email field's
 * focus, text and editor-action listeners and the toolbar, and records the field's default colors.
 * okSubmit either marks a blank field with the attention color or launches
 * RecoverPasswordCoroutine on a main-thread scope whose job onDestroy cancels. The email text is
 * written to the preference store in onSaveInstanceState and read back in onCreate when the
 * activity is recreated. View lookups go through a per-instance HashMap cache.
 */
package com.jalnomex.android.app.forgotpassword;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatEditText;

import com.jalnomex.android.R;
import com.jalnomex.android.ViewIds;
import com.jalnomex.android.annotations.TrackedScreen;
import com.jalnomex.android.base.BaseActivity;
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

    /**
     * Preference key under which onSaveInstanceState stores the email text and from which
     * loadSavedEmail reads it back.
     */
    private final String       emailKey = "EMAIL";
    /**
     * Parent job of scope, so cancelling it in onDestroy also cancels every coroutine launched on
     * scope.
     */
    private final Job        job      = JobKt.Job(null);
    /**
     * Combines the main dispatcher with job, so launched coroutines run on the UI thread and stop
     * when the activity is destroyed.
     */
    private final CoroutineScope scope = CoroutineScopeKt.CoroutineScope((Dispatchers.getMain().plus(this.job)));
    /**
     * Kotlin lazy: the provider runs on the first getValue call in getBeehiveRepository, not when
     * the activity is constructed.
     */
    private final kotlin.Lazy beehiveRepositoryDelegate
                = kotlin.LazyKt.lazy(new BeehiveRepositoryProvider(this, null, null));
    private HashMap viewCache;

    /**
     * Set in onCreate from the email field's defaults and used by onFocusChange to undo the
     * attention color applied by okSubmit.
     */
    private int hintColor;

    private int textColor;

    public static final class Companion {
        private Companion() {
        }
    }

    /**
     * Static accessor that reaches the private getter, so the first call from anywhere creates the
     * repository.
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
     * Falls back to an empty string when nothing was stored, then refreshes the button so a
     * restored non-blank email enables it.
     */
    private final void loadSavedEmail() {
        String savedEmail = getPreferenceStore().getString(this.emailKey, "");
        ((AppCompatEditText) findCachedViewById(ViewIds.email_field)).setText(savedEmail);
        updateRecoverButton();
    }

    // Enables the recover button only when the trimmed email is not empty.
    protected final boolean updateRecoverButton() {
        boolean hasText;
        if (kotlin.text.StringsKt.equals(String.valueOf(((AppCompatEditText)
                findCachedViewById(ViewIds.email_field)).getText()).trim(),
                "", true)) {
            hasText = false;
        } else {
            hasText = true;
        }
        Button recoverButton = (Button) findCachedViewById(ViewIds.recover_btn);
        recoverButton.setEnabled(hasText);
        return hasText;
    }

    /**
     * Takes a View so it fits a click handler's signature; the view is ignored.
     */
    public final void finishClick(View view) {
        finish();
    }

    /**
     * Null or blank text turns both text and hint to the attention color and returns without
     * launching; the colors stay until the field next gains focus.
     */
    public final void okSubmit(View view) {
        if (((AppCompatEditText) findCachedViewById(ViewIds.email_field)).getText() != null) {
            if (kotlin.text.StringsKt.equals(
                    String.valueOf(((AppCompatEditText)
                            findCachedViewById(ViewIds.email_field)).getText()).trim(), "", true)) {
                ((AppCompatEditText)
                        findCachedViewById(ViewIds.email_field)).setTextColor(
                        getResources().getColor(R.color.color_attention));
                ((AppCompatEditText)
                        findCachedViewById(ViewIds.email_field)).setHintTextColor(
                        getResources().getColor(R.color.color_attention));
                return;
            }
        } else {
            ((AppCompatEditText) findCachedViewById(ViewIds.email_field)).setTextColor(getResources().getColor(R.color.color_attention));
            ((AppCompatEditText) findCachedViewById(ViewIds.email_field)).setHintTextColor(getResources().getColor(R.color.color_attention));
            return;
        }
        // Default start schedules the coroutine at once on the main dispatcher; destroying the
        // activity before it finishes cancels it through job.
        kotlinx.coroutines.BuildersKt.launch(this.scope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new RecoverPasswordCoroutine(this, null));
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Every findCachedViewById call below needs the layout set here.
        setContentView(R.layout.activity_forgot_password);
        ((AppCompatEditText)
                findCachedViewById(ViewIds.email_field)).setOnFocusChangeListener(this);
        ((AppCompatEditText) findCachedViewById(ViewIds.email_field)).addTextChangedListener(new EmailTextWatcher(this));
        ((AppCompatEditText) findCachedViewById(ViewIds.email_field)).setOnEditorActionListener(new EmailEditorActionListener(this));

        // Read right after inflation, before any attention color, so these are the field's
        // original colors.
        this.textColor = ((AppCompatEditText)
                findCachedViewById(ViewIds.email_field)).getTextColors().getDefaultColor();

        this.hintColor = ((AppCompatEditText)
                findCachedViewById(ViewIds.email_field)).getCurrentHintTextColor();

        ((NeatoToolbar) findCachedViewById(ViewIds.toolbar)).setNavigationIcon(R.drawable.close);
        ((NeatoToolbar) findCachedViewById(ViewIds.toolbar)).setNavigationContentDescription(
                R.string.accessibility_back_or_close_button);

        ((NeatoToolbar)
                findCachedViewById(ViewIds.toolbar)).setTitle(getString(R.string.title_activity_forgot_password));
        ((NeatoToolbar)
                findCachedViewById(ViewIds.toolbar)).setNavigationOnClickListener(new ToolbarNavigationClickListener(this));
        ((NeatoToolbar)
                findCachedViewById(ViewIds.toolbar)).setOnMenuItemClickListener(new ToolbarMenuItemClickListener(this));
        ((NeatoToolbar) findCachedViewById(ViewIds.toolbar)).inflateMenu(R.menu.menu_forgot_password);
        ((NeatoToolbar)
                findCachedViewById(ViewIds.toolbar)).hideActionIcon(R.id.action_check);

        // A bundle is present only when the activity is recreated; on a fresh start the field
        // keeps its layout content.
        if (bundle != null) {
            loadSavedEmail();
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Only an EditText gaining focus is reset; losing focus changes nothing.
        if (hasFocus && (view instanceof EditText)) {
            EditText editText = (EditText) view;
            editText.setTextColor(this.textColor);
            editText.setHintTextColor(this.hintColor);
        }
    }

    @Override
    protected void onDestroy() {
        // A null cause gives the default cancellation; it runs before super.onDestroy.
        job.cancel((CancellationException) null);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The text goes to the preference store, not into the bundle, using the same key
        // loadSavedEmail reads.
        getPreferenceStore().putString(this.emailKey, String.valueOf(((AppCompatEditText)
                findCachedViewById(ViewIds.email_field)).getText()));
    }

    private final BeehiveRepository getBeehiveRepository() {
        // The first call creates the repository; later calls return that same instance.
        return (BeehiveRepository) this.beehiveRepositoryDelegate.getValue();
    }

    /**
     * On a miss the lookup result is stored; a stored null still counts as a miss, so the next
     * call looks it up again.
     */
    public View findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

}
