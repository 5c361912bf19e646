package com.jalnomex.android.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.jalnomex.android.R;
import com.jalnomex.android.helpers.preferences.PreferenceStore;

/**
 * The activity every screen of the app extends. It holds what the screens share: the preference
 * store, one dialog at a time, the standard dialog and message, a progress overlay over the whole
 * window, input blocking and the soft keyboard.
 *
 * The UI methods may be called from any thread; they run on the main thread. Dialogs and the
 * overlay are not shown once the activity is finishing or destroyed.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /** Passed instead of a string resource where a dialog has no such button or title. */
    private static final int NONE = -1;

    /** The newest dialog a screen or the dialog methods below have shown; dismissed on destroy. */
    private Dialog dialog;

    /**
     * These are created on the first showProgress and reused after that. Both are removed and
     * nulled in onDestroy.
     */
    private FrameLayout progressOverlay;
    private TextView progressMessage;

    /**
     * The app's one preference file, also where screens keep their state across recreation.
     * Kotlin reads it as {@code preferenceStore}.
     */
    public PreferenceStore getPreferenceStore() {
        // This is always the shared singleton, so every activity reads and writes the same store.
        return PreferenceStore.INSTANCE;
    }

    /** Kotlin reads and writes this as {@code dialog}. */
    public Dialog getDialog() {
        return dialog;
    }

    public void setDialog(Dialog dialog) {
        // Replacing the field does not dismiss the dialog it held before; onDestroy only dismisses
        // the newest.
        this.dialog = dialog;
    }

    /**
     * Shows an alert with up to three buttons. Listener i belongs to button text i: positive,
     * neutral, negative. A text of -1 leaves its button out; a null listener just closes the
     * dialog. A title or message of -1, or an empty title, is left out.
     */
    public void showDialog(int title, int message, boolean cancelable,
            DialogInterface.OnClickListener positiveListener,
            DialogInterface.OnClickListener neutralListener,
            DialogInterface.OnClickListener negativeListener,
            int positiveText, int neutralText, int negativeText) {
        // String resources are resolved on the caller's thread. -1 becomes null, which the other
        // overload then leaves out.
        showDialog(title == NONE ? null : getString(title), message == NONE ? null : getString(message),
                cancelable, positiveListener, neutralListener, negativeListener,
                positiveText, neutralText, negativeText);
    }

    /**
     * The same dialog with the title and message already as text.
     */
    public void showDialog(final String title, final String message, final boolean cancelable,
            final DialogInterface.OnClickListener positiveListener,
            final DialogInterface.OnClickListener neutralListener,
            final DialogInterface.OnClickListener negativeListener,
            final int positiveText, final int neutralText, final int negativeText) {
        runOnUiThread(() -> {
            // A window cannot be added to a finishing or destroyed activity, so the request is
            // dropped without notice.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
            // An empty title is skipped like a null one. An empty message, unlike an empty title,
            // still reaches the builder.
            if (!TextUtils.isEmpty(title)) {
                builder.setTitle(title);
            }
            if (message != null) {
                builder.setMessage(message);
            }
            builder.setCancelable(cancelable);
            // Button texts are resource ids, and -1 is the only value that drops a button.
            if (positiveText != NONE) {
                builder.setPositiveButton(positiveText, positiveListener);
            }
            if (neutralText != NONE) {
                builder.setNeutralButton(neutralText, neutralListener);
            }
            if (negativeText != NONE) {
                builder.setNegativeButton(negativeText, negativeListener);
            }
            AlertDialog alert = builder.create();
            // The dialog is stored before it is shown, so onDestroy can dismiss it even when the
            // screen closes right away.
            setDialog(alert);
            alert.show();
        });
    }

    /**
     * A short message that goes away by itself. It is shown with the application context, so it
     * stays up when the screen finishes right after, as several error paths do. A message is only
     * empty when an error came without a description, so the generic error is shown instead.
     */
    public void showMessage(final String message) {
        // The fallback text is chosen on the caller's thread; only the toast itself is posted to
        // the main thread.
        final String text = TextUtils.isEmpty(message) ? getString(R.string.generic_server_error_message) : message;
        runOnUiThread(() -> Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show());
    }

    public void showGenericError() {
        showMessage(getString(R.string.generic_server_error_message));
    }

    /** The device has no usable network connection. */
    public void showConnectionError() {
        showMessage(getString(R.string.unable_to_connect));
    }

    /** Explains how no-go lines and zones are drawn on a floor plan. */
    public void showBoundaryHelpDialog() {
        showDialog(R.string.boundary_help_title, R.string.boundary_help_message, true,
                null, null, null, R.string.ok, NONE, NONE);
    }

    public void showProgress() {
        showProgress(null);
    }

    /**
     * Covers the window with a dimmed overlay and a spinner, with the message under it when there
     * is one. The overlay takes every touch, so the screen under it cannot be used.
     */
    public void showProgress(final String message) {
        runOnUiThread(() -> {
            // No overlay is made for a dying activity; a later hideProgress then finds none and
            // does nothing.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            if (progressOverlay == null) {
                // The overlay is made once per activity; later calls only change the text and
                // visibility.
                createProgressOverlay();
            }
            // A null message clears earlier text. The empty check hides the text view, so the
            // spinner sits alone in the centre.
            progressMessage.setText(message);
            progressMessage.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
            progressOverlay.setVisibility(View.VISIBLE);
            // bringToFront keeps the overlay above views added to the decor view after it was
            // created.
            progressOverlay.bringToFront();
        });
    }

    public void hideProgress() {
        runOnUiThread(() -> {
            // Before any showProgress there is no overlay, and this call does nothing.
            if (progressOverlay != null) {
                progressOverlay.setVisibility(View.GONE);
            }
        });
    }

    /** The window takes no touches until enableInput, whether or not the progress overlay shows. */
    public void disableInput() {
        // These calls do not nest: one enableInput clears the flag however many disableInput calls
        // came before.
        runOnUiThread(() -> getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE));
    }

    public void enableInput() {
        runOnUiThread(() -> getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE));
    }

    public void hideSoftKeyboard() {
        View focused = getCurrentFocus();
        // Without a focused view, the decor view's token still names this window, so the keyboard
        // is hidden anyway.
        View target = focused != null ? focused : getWindow().getDecorView();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService may return null, and the call is then skipped.
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(target.getWindowToken(), 0);
        }
    }

    public void showSoftKeyboard(View view) {
        if (view == null) {
            return;
        }
        // Focus comes first, because showSoftInput only acts on the view that has focus.
        view.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // SHOW_IMPLICIT is a request the system may decline, for example with a hardware
            // keyboard attached.
            inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy, so its window does not outlive the
        // activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        // The overlay is taken off the decor view and both references dropped. A later
        // showProgress on this instance would then create them again.
        if (progressOverlay != null) {
            ((ViewGroup) getWindow().getDecorView()).removeView(progressOverlay);
            progressOverlay = null;
            progressMessage = null;
        }
        // super.onDestroy runs last, after this class has released its dialog and overlay.
        super.onDestroy();
    }

    // The overlay goes on the decor view, so setContentView never removes it and it covers the
    // toolbar as well.
    private void createProgressOverlay() {
        progressOverlay = new FrameLayout(this);
        progressOverlay.setBackgroundColor(ContextCompat.getColor(this, R.color.progress_mask_dark_bg_color));
        // Clickable and focusable, so touches and key focus stop at the overlay instead of
        // reaching the screen beneath.
        progressOverlay.setClickable(true);
        progressOverlay.setFocusable(true);

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        ProgressBar spinner = new ProgressBar(this);
        spinner.setIndeterminate(true);
        content.addView(spinner, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        progressMessage = new TextView(this);
        progressMessage.setTextColor(Color.WHITE);
        progressMessage.setGravity(Gravity.CENTER);
        content.addView(progressMessage, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Only the spinner and message are centred and wrap their size; the overlay itself fills
        // the whole decor view.
        progressOverlay.addView(content, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        ((ViewGroup) getWindow().getDecorView()).addView(progressOverlay, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
