/*
 * Signs in against the host's server, then exercises the account screens: the settings list and
 * its units summary, changing email, password and country, and the email-updates switch. Each test
 * acts through views and reads the effect back from the server's Accounts store, from
 * PreferenceStore, or through a fresh sign-in request. That way both the screen's reaction and the
 * stored result are checked. Server calls are asynchronous, so their outcomes are awaited with
 * AppHost.waitFor, while local steps are settled with AppHost.idle.
 */
package com.jalnomex.android.app.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.ListPreference;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnomex.android.R;
import com.jalnomex.android.ViewIds;
import com.jalnomex.android.app.settings.changecountry.ChangeCountryActivity;
import com.jalnomex.android.app.settings.changeemail.ChangeEmailActivity;
import com.jalnomex.android.app.settings.changepassword.ChangePasswordActivity;
import com.jalnomex.android.app.settings.emailsfromneato.EmailFromNeatoActivity;
import com.jalnomex.android.app.settings.verifyemail.VerifyEmailActivity;
import com.jalnomex.android.base.BaseActivity;
import com.jalnomex.android.app.robot.model.Robot;
import com.jalnomex.android.helpers.http.RobotUrlBuilder;
import com.jalnomex.android.helpers.preferences.PreferenceStore;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import host.AppHost;
import standin.Accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {
    @Rule public AppHost host = new AppHost();

    /**
     * The server's account store, read directly to check what each screen changed. The tests
     * synchronize on it where they write its fields.
     */
    private Accounts accounts;

    @Before
    public void signIn() {
        accounts = host.server.accounts;
        host.signIn();
    }

    @Test
    public void settingsScreenShowsListEntriesAndOpensTheAccountScreens() {
        SettingsActivity activity = host.start(SettingsActivity.class);
        // Settings uses the platform fragment manager, so the fragment is looked up there by its
        // tag.
        SettingsFragment fragment = (SettingsFragment) activity.getFragmentManager().findFragmentByTag("settings_fragment");
        ListPreference units = (ListPreference) fragment.findPreference("units");
        // The summary starts on the metric entry and follows setValue, so it shows the chosen
        // entry rather than fixed text.
        assertEquals("Metric (m²)", units.getSummary().toString());

        units.setValue("imperial");
        assertEquals("Imperial (ft²)", units.getSummary().toString());

        ListView list = fragment.getView().findViewById(android.R.id.list);
        // performItemClick goes through the list's item listener as a tap does; the first row
        // opens the change-email screen.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(ChangeEmailActivity.class.getName(), host.nextStarted().getComponent().getClassName());
    }

    @Test
    public void changeEmailNeedsTheRightPasswordThenAsksForVerification() {
        ChangeEmailActivity activity = host.start(ChangeEmailActivity.class);
        TextView current = activity.findViewById(ViewIds.current_email_field);
        // The current-email field fills only after the account has loaded from the server.
        assertTrue(AppHost.waitFor(() -> AppHost.USER.contentEquals(current.getText())));

        this.<EditText>view(activity, ViewIds.email_field).setText("new@example.com");
        this.<EditText>view(activity, ViewIds.password_field).setText("not-my-password");
        activity.findViewById(ViewIds.validate_email_btn).performClick();
        // A wrong password shows the server's error as a toast and leaves the stored email
        // unchanged.
        assertTrue(AppHost.waitFor(() -> "wrong password".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(AppHost.USER, accounts.user(AppHost.USER).email);

        this.<EditText>view(activity, ViewIds.password_field).setText(AppHost.PASSWORD);
        activity.findViewById(ViewIds.validate_email_btn).performClick();
        // With the right password the screen finishes and starts verification, and the server now
        // keys the account under the new address only.
        assertTrue(AppHost.waitFor(activity::isFinishing));
        assertEquals(VerifyEmailActivity.class.getName(), host.nextStarted().getComponent().getClassName());
        assertNull(accounts.user(AppHost.USER));
        assertNotNull(accounts.user("new@example.com"));
    }

    @Test
    public void changedEmailIsKeptAsTheUserIdTheRobotSetupSends() {
        ChangeEmailActivity activity = host.start(ChangeEmailActivity.class);
        this.<EditText>view(activity, ViewIds.email_field).setText("new@example.com");
        this.<EditText>view(activity, ViewIds.password_field).setText(AppHost.PASSWORD);
        activity.findViewById(ViewIds.validate_email_btn).performClick();
        assertTrue(AppHost.waitFor(activity::isFinishing));
        // The local USER_ID preference follows the change too, not only the server record.
        assertEquals("new@example.com", PreferenceStore.getString(AppHost.context(), "USER_ID", null));
    }

    @Test
    public void changePasswordChecksTheRepeatAndTheOldPassword() throws Exception {
        ChangePasswordActivity activity = host.start(ChangePasswordActivity.class);
        fillPasswords(activity, AppHost.PASSWORD, "brand-new-1", "brand-new-2");
        // A mismatched repeat is reported in a dialog, even though the old password given is
        // right.
        assertDialog(activity, "Cannot change password", "The passwords do not match.");

        fillPasswords(activity, "not-my-password", "brand-new-1", "brand-new-1");
        // This dialog appears only once the server answers the old-password check, so it is
        // awaited.
        assertTrue(AppHost.waitFor(() -> activity.getDialog() != null && activity.getDialog().isShowing()));
        assertDialog(activity, "Cannot change password", "wrong password");
        // A 401 for the new password shows the server kept the old one after the refused change.
        assertEquals(401, signInStatus(AppHost.USER, "brand-new-1"));

        fillPasswords(activity, AppHost.PASSWORD, "brand-new-1", "brand-new-1");
        assertTrue(AppHost.waitFor(activity::isFinishing));
        // 200 means the server now accepts the new password for sign-in.
        assertEquals(200, signInStatus(AppHost.USER, "brand-new-1"));
    }

    @Test
    public void changeCountryHighlightsTheAccountsCountryAndSavesTheChosenOne() {
        ChangeCountryActivity activity = host.start(ChangeCountryActivity.class);
        RecyclerView list = activity.findViewById(R.id.country_recycler_view);
        // The account's country, US, must show the pressed background. The wait also covers the
        // row's holder not being laid out yet.
        int us = position(list, "US");
        assertTrue(AppHost.waitFor(() -> list.findViewHolderForAdapterPosition(us) != null
                && background(list, us) == R.drawable.item_bg_normal_pressed));
        // Any other country, here CA, keeps the normal background.
        assertEquals(R.drawable.item_bg_normal, background(list, position(list, "CA")));

        int de = position(list, "DE");
        // Scrolling and idling lays out DE's row, so its holder exists to be clicked.
        list.scrollToPosition(de);
        AppHost.idle();
        list.findViewHolderForAdapterPosition(de).itemView.performClick();
        assertTrue(AppHost.waitFor(() -> activity.getDialog() != null && activity.getDialog().isShowing()));
        // The choice reaches both the server and local state: the robot URL builder now appends DE
        // as the country query.
        assertEquals("DE", accounts.user(AppHost.USER).countryCode);
        Robot robot = new Robot();
        robot.serial = "SN1001";
        assertTrue(RobotUrlBuilder.buildUrl(robot).endsWith("?country=DE"));

        ((AlertDialog) activity.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Pressing the confirm dialog's positive button closes the screen.
        AppHost.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emailUpdatesSwitchShowsAndSavesTheServersChoice() {
        // Synchronized on the store, as the other readers of accounts are, so the server threads
        // see the write.
        synchronized (accounts) {
            accounts.user(AppHost.USER).newsletter = true;
        }
        EmailFromNeatoActivity activity = host.start(EmailFromNeatoActivity.class);
        SwitchCompat updates = activity.findViewById(ViewIds.switchReceiveEmailUpdate);
        assertTrue(AppHost.waitFor(updates::isChecked));
        // Showing the server's choice must not write it back, so no PATCH may have been sent yet.
        assertTrue(host.server.requests().stream().noneMatch(r -> r.method().equals("PATCH")));

        updates.performClick();
        // Tapping turns the switch off, and the server's newsletter flag follows.
        assertTrue(AppHost.waitFor(() -> !accounts.user(AppHost.USER).newsletter));
    }

    @SuppressWarnings("unchecked")
    private <T> T view(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }

    /**
     * Fills the old, new and repeat fields and submits. Idling runs the local checks, but a server
     * answer may still be pending when this returns.
     */
    private void fillPasswords(ChangePasswordActivity activity, String old, String password, String repeat) {
        this.<EditText>view(activity, ViewIds.old_password_field).setText(old);
        this.<EditText>view(activity, ViewIds.password_field).setText(password);
        this.<EditText>view(activity, ViewIds.verify_password_field).setText(repeat);
        activity.findViewById(R.id.submit_btn).performClick();
        AppHost.idle();
    }

    /**
     * Checks the title and message of the activity's current dialog, found by the appcompat and
     * platform view ids, then dismisses it so the next submit shows a fresh dialog.
     */
    private static void assertDialog(BaseActivity activity, String title, String message) {
        Dialog dialog = activity.getDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title, ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.dismiss();
    }

    /** The row of the country with this code, as the screen's adapter binds it. */
    private static int position(RecyclerView list, String code) {
        // Rows show each code's country name in the default locale, so the code is turned into
        // that name for matching.
        String name = new Locale("", code).getDisplayCountry();
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Binds each position into a new holder of view type 0 without laying it out, so rows
            // off screen can be checked too. The search is linear in the item count and throws
            // when no name matches.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            if (name.contentEquals(((ChangeCountryActivity.CountryAdapter.CountryViewHolder) holder).itemText.getText())) {
                return i;
            }
        }
        throw new AssertionError("no row for " + code);
    }

    private static int background(RecyclerView list, int position) {
        list.scrollToPosition(position);
        AppHost.idle();
        ChangeCountryActivity.CountryAdapter.CountryViewHolder holder =
                (ChangeCountryActivity.CountryAdapter.CountryViewHolder) list.findViewHolderForAdapterPosition(position);
        // Asks the Robolectric shadow which drawable resource the row container's background was
        // created from.
        return shadowOf(holder.container.getBackground()).getCreatedFromResId();
    }

    /**
     * Posts the credentials as JSON to the server's sessions endpoint and returns only the HTTP
     * status code. The values are not escaped, so they must contain no quotes or backslashes.
     */
    private int signInStatus(String email, String password) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(host.server.url() + "sessions").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        return connection.getResponseCode();
    }
}
