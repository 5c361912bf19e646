/*
 * Covers signing in from the launched app through the boot screen, the sign-in form's rules, and
 * the relaunch check of a stored session against the server's account. Results are read from the
 * started-activity queue, dialogs, PreferenceStore keys and the server's account record. Server
 * answers arrive asynchronously, so each test waits for a started activity or a dialog before
 * asserting.
 */
package com.jalnomex.android.app.signin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnomex.android.R;
import com.jalnomex.android.ViewIds;
import com.jalnomex.android.app.boot.BootActivity;
import com.jalnomex.android.app.home.HomeActivity;
import com.jalnomex.android.helpers.preferences.PreferenceStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import host.AppHost;
import standin.Accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

/** Sign in, the remembered start and logout. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @Rule
    public AppHost host = new AppHost();

    /**
     * Application context shared by all the preference reads and writes.
     */
    private final Context context = AppHost.context();

    @Test
    public void signInFromBootStoresTheSessionAndOpensHome() {
        // A push id stored before sign-in; the last check expects the server to have registered it
        // for the user.
        PreferenceStore.putString(context, "GCM_REGID", "push-id-1");
        host.launch();
        Activity boot = host.follow();
        // Advances the main looper clock one second so that the boot screen takes the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppHost.tap(boot, boot.getString(R.string.sign_in));
        Activity signIn = host.follow();
        assertTrue(signIn instanceof SignInActivity);
        // No fingerprint hardware: the fingerprint choice is hidden.
        assertTrue(AppHost.waitFor(() -> signIn.findViewById(ViewIds.fingerprint_container).getVisibility() == View.GONE));

        type(signIn, ViewIds.email_field, AppHost.USER);
        type(signIn, ViewIds.password_field, AppHost.PASSWORD);
        signIn.findViewById(ViewIds.signin_btn).performClick();

        assertTrue(AppHost.waitFor(() -> shadowOf(getApplication()).peekNextStartedActivity() != null));
        Intent home = host.nextStarted();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Home is started with a cleared task, so nothing earlier stays behind it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        // A successful sign-in stores remember-me, the account's country, the email as the user
        // id, and a non-empty access token.
        assertTrue(PreferenceStore.getBoolean(context, "REMEMBER_ME"));
        assertEquals("US", PreferenceStore.getString(context, "USER_COUNTRY_CODE", null));
        assertEquals(AppHost.USER, PreferenceStore.getString(context, "USER_ID", null));
        assertFalse(PreferenceStore.getString(context, "ACCESS_TOKEN", "").isEmpty());
        // The account is read under its lock because server threads update it.
        synchronized (host.server.accounts) {
            Accounts.User user = host.server.accounts.user(AppHost.USER);
            assertEquals("push-id-1", user.pushTokens.get(0).token());
        }
    }

    @Test
    public void wrongPasswordShowsTheErrorAndStays() {
        SignInActivity signIn = host.start(SignInActivity.class);
        type(signIn, ViewIds.email_field, AppHost.USER);
        type(signIn, ViewIds.password_field, "not-my-password");
        signIn.findViewById(ViewIds.signin_btn).performClick();

        assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("invalid email or password", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(signIn.isFinishing());
        // A failed sign-in starts no screen and stores no token.
        assertNull(host.nextStarted());
        assertFalse(PreferenceStore.contains(context, "ACCESS_TOKEN"));
    }

    @Test
    public void theButtonWaitsForBothFields() {
        SignInActivity signIn = host.start(SignInActivity.class);
        View button = signIn.findViewById(ViewIds.signin_btn);
        // The button is enabled only while both fields hold text; a password of spaces counts as
        // empty, and clearing the email disables it again.
        assertFalse(button.isEnabled());
        type(signIn, ViewIds.email_field, AppHost.USER);
        assertFalse(button.isEnabled());
        type(signIn, ViewIds.password_field, "   ");
        assertFalse(button.isEnabled());
        type(signIn, ViewIds.password_field, AppHost.PASSWORD);
        assertTrue(button.isEnabled());
        type(signIn, ViewIds.email_field, "");
        assertFalse(button.isEnabled());
    }

    @Test
    public void relaunchChecksTheStoredTokenWithTheServer() {
        // signIn stores a valid session, so a launch goes straight to home.
        host.signIn();
        host.launch();
        assertTrue(AppHost.waitFor(() -> shadowOf(getApplication()).peekNextStartedActivity() != null));
        assertEquals(HomeActivity.class.getName(), host.nextStarted().getComponent().getClassName());

        // Once the server revokes the user's tokens, the relaunch falls back to boot, finishes the
        // splash, and clears both the token and remember-me.
        host.server.accounts.revokeTokens(AppHost.USER);
        Activity splash = host.launch();
        assertTrue(AppHost.waitFor(() -> shadowOf(getApplication()).peekNextStartedActivity() != null));
        assertEquals(BootActivity.class.getName(), host.nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertFalse(PreferenceStore.contains(context, "ACCESS_TOKEN"));
        assertFalse(PreferenceStore.contains(context, "REMEMBER_ME"));
    }

    private static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }
}
