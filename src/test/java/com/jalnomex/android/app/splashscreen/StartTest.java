/*
 * Launches the app through the host and checks where the splash screen sends the user. With
 * nothing stored, the splash finishes and starts the boot screen, whose register and sign-in
 * buttons open their screens. When a shadow reports Play services as unavailable, one result shows
 * the availability dialog and starts nothing, while INTERNAL_ERROR finishes the splash. The
 * shadow's result is static, so it is reset after each test.
 */
package com.jalnomex.android.app.splashscreen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.jalnomex.android.R;
import com.jalnomex.android.app.boot.BootActivity;
import com.jalnomex.android.app.register.agreement.AgreeRegisterActivity;
import com.jalnomex.android.app.signin.SignInActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import host.AppHost;
import host.ShadowGoogleApiAvailability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher's screen decides; with nothing stored the user lands on the boot screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public AppHost host = new AppHost();

    @After
    public void playServicesBack() {
        // Without the reset, the result set here would carry into later tests in the same process.
        ShadowGoogleApiAvailability.reset();
    }

    @Test
    public void notSignedInLandsOnBootWhoseButtonsOpenRegisterAndSignIn() {
        Activity splash = host.launch();
        assertTrue(splash instanceof SplashScreenActivity);
        Intent next = host.nextStarted();
        assertEquals(BootActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        Activity boot = host.start(next);
        // The boot screen takes a tap only a second after the last one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppHost.tap(boot, boot.getString(R.string.register));
        assertEquals(AgreeRegisterActivity.class.getName(), host.nextStarted().getComponent().getClassName());
        // A further second passes before the second tap, so that this tap is taken too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppHost.tap(boot, boot.getString(R.string.sign_in));
        assertEquals(SignInActivity.class.getName(), host.nextStarted().getComponent().getClassName());
    }

    @Test
    public void missingPlayServicesShowsTheLibraryDialogOrCloses() {
        // Each launch creates a fresh splash activity, which reads the result set just before it.
        ShadowGoogleApiAvailability.setResult(ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED);
        Activity splash = host.launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertNull(host.nextStarted());

        ShadowGoogleApiAvailability.setResult(ConnectionResult.INTERNAL_ERROR);
        splash = host.launch();
        assertTrue(splash.isFinishing());
        assertNull(host.nextStarted());
    }
}
