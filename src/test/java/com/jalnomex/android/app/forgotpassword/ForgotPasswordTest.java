/*
 * Drives the forgot-password screen against the host's server, once with a known address and once
 * with an unknown one. The first test reaches the screen through the sign-in screen's link. It
 * checks the success toast, the server's reset-request count and that the check action shows. The
 * second test starts the screen directly and checks that the server's error text is toasted and
 * the check action stays hidden. Both tests type and send the address through submit.
 */
package com.jalnomex.android.app.forgotpassword;

import android.app.Activity;
import android.widget.EditText;

import com.jalnomex.android.R;
import com.jalnomex.android.ViewIds;
import com.jalnomex.android.app.signin.SignInActivity;
import com.jalnomex.android.views.NeatoToolbar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A password reset mail for a known account. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {
    @Rule
    public AppHost host = new AppHost();

    @Test
    public void knownEmailGetsAResetMail() {
        SignInActivity signIn = host.start(SignInActivity.class);
        AppHost.tap(signIn, signIn.getString(R.string.account_forgot_password));
        Activity forgot = host.follow();
        assertTrue(forgot instanceof ForgotPasswordActivity);

        submit(forgot, AppHost.USER);
        // The toast only appears after the server answers, so the test waits for any toast before
        // comparing its text.
        assertTrue(AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals(forgot.getString(R.string.password_reset_email_sent), ShadowToast.getTextOfLatestToast());
        // The count is read under the accounts object's lock. A value of 1 means the single click
        // sent exactly one reset request.
        synchronized (host.server.accounts) {
            assertEquals(1, host.server.accounts.user(AppHost.USER).resetRequests);
        }
        NeatoToolbar toolbar = forgot.findViewById(ViewIds.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.action_check).isVisible());
    }

    @Test
    public void unknownEmailShowsTheServersReason() {
        ForgotPasswordActivity forgot = host.start(ForgotPasswordActivity.class);
        submit(forgot, "nobody@example.com");
        assertTrue(AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("no such user", ShadowToast.getTextOfLatestToast());
        NeatoToolbar toolbar = forgot.findViewById(ViewIds.toolbar);
        assertFalse(toolbar.getMenu().findItem(R.id.action_check).isVisible());
    }

    private static void submit(Activity forgot, String email) {
        ((EditText) forgot.findViewById(ViewIds.email_field)).setText(email);
        // Asserting the button is enabled first matters: performClick on a disabled button does
        // nothing, and the test would then fail later while waiting for a toast.
        assertTrue(forgot.findViewById(ViewIds.recover_btn).isEnabled());
        forgot.findViewById(ViewIds.recover_btn).performClick();
    }
}
