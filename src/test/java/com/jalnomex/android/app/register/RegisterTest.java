/*
 * Walks registration from app launch: the boot screen, its register link, the agree screen, then
 * the form. pickCountry runs the country list as a separate started screen and hands its result
 * back to the form. The first test checks that mismatched passwords give a dialog and send no
 * request to "/users". It then checks that valid details create the user on the server with the
 * chosen country and the newsletter flag. From the success screen, sign-in returns to the boot
 * screen with only the clear-top flag. The second test checks that an address already on the
 * server shows the server's error and starts nothing.
 */
package com.jalnomex.android.app.register;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnomex.android.R;
import com.jalnomex.android.ViewIds;
import com.jalnomex.android.app.boot.BootActivity;
import com.jalnomex.android.app.register.registerform.RegisterActivity;
import com.jalnomex.android.app.register.registersuccess.RegisterSuccessMessageActivity;
import com.jalnomex.android.app.register.registerform.model.Country;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import host.AppHost;
import standin.Accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

/** Agree, fill the form, pick a country, create the account, back to the boot screen. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    @Rule
    public AppHost host = new AppHost();

    @Test
    public void registerFromBootCreatesTheAccount() {
        host.launch();
        Activity boot = host.follow();
        // Advances the main clock by one second, so anything the boot screen posts with a delay of
        // up to a second has run before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppHost.tap(boot, boot.getString(R.string.register));
        Activity agree = host.follow();
        // Tapping this container turns on the newsletter choice that the created account later
        // shows as true.
        agree.findViewById(ViewIds.emailCheckContainer).performClick();
        AppHost.tap(agree, agree.getString(R.string.account_agree));
        Activity register = host.follow();
        assertTrue(register instanceof RegisterActivity);

        Country country = pickCountry(register);
        // The two passwords, "secret1" and "secret2", differ on purpose.
        fill(register, "new@example.com", "secret1", "secret2");
        assertTrue(register.findViewById(ViewIds.register_submit_btn).isEnabled());
        register.findViewById(ViewIds.register_submit_btn).performClick();
        assertEquals(register.getString(R.string.password_does_not_match), latestDialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        // The mismatch is caught on the device, so the server never saw a request to "/users".
        assertTrue(host.server.requests().stream().noneMatch(r -> r.path().equals("/users")));

        ((EditText) register.findViewById(ViewIds.verify_password_field)).setText("secret1");
        register.findViewById(ViewIds.register_submit_btn).performClick();
        // Account creation answers asynchronously, so the test waits until some activity has been
        // started.
        assertTrue(AppHost.waitFor(() -> shadowOf(getApplication()).peekNextStartedActivity() != null));
        Intent success = host.nextStarted();
        assertEquals(RegisterSuccessMessageActivity.class.getName(), success.getComponent().getClassName());
        synchronized (host.server.accounts) {
            Accounts.User user = host.server.accounts.user("new@example.com");
            assertEquals("secret1", user.password);
            assertEquals(country.getCode(), user.countryCode);
            assertTrue(user.newsletter);
        }

        Activity confirm = host.start(success);
        AppHost.tap(confirm, confirm.getString(R.string.sign_in));
        Intent back = host.nextStarted();
        assertEquals(BootActivity.class.getName(), back.getComponent().getClassName());
        // The flags must equal FLAG_ACTIVITY_CLEAR_TOP exactly, with no other flag set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());
    }

    @Test
    public void takenEmailShowsTheError() {
        RegisterActivity register = host.start(RegisterActivity.class);
        pickCountry(register);
        // AppHost.USER already exists on the server, so the server rejects this registration.
        fill(register, AppHost.USER, "secret1", "secret1");
        register.findViewById(ViewIds.register_submit_btn).performClick();
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        assertEquals("email already taken", latestDialogMessage());
        // Nothing was started, so the form stays open.
        assertNull(host.nextStarted());
    }

    /** Taps the country field and the first country of the list; returns the one chosen. */
    private Country pickCountry(Activity register) {
        register.findViewById(ViewIds.country_field).performClick();
        // Tapping the country field starts the picker; that recorded intent is later used to
        // return the result.
        Intent request = host.nextStarted();
        Activity countries = host.start(request);
        RecyclerView list = countries.findViewById(R.id.country_recycler_view);
        // Tapping the first row chooses its country and finishes the picker.
        list.getChildAt(0).performClick();
        assertTrue(countries.isFinishing());
        // Hands the picker's result back to the form for that request; the field must then show
        // the chosen country's name.
        AppHost.returnResult(register, request, countries);
        Country country = (Country) shadowOf(countries).getResultIntent().getSerializableExtra("COUNTRY");
        assertEquals(country.getName(), ((EditText) register.findViewById(ViewIds.country_field)).getText().toString());
        return country;
    }

    private static void fill(Activity register, String email, String password, String verify) {
        ((EditText) register.findViewById(ViewIds.email_field)).setText(email);
        ((EditText) register.findViewById(ViewIds.password_field)).setText(password);
        ((EditText) register.findViewById(ViewIds.verify_password_field)).setText(verify);
    }

    /**
     * Idles before reading so the dialog's text is in place; throws if no dialog has been shown.
     */
    private static String latestDialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        AppHost.idle();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
