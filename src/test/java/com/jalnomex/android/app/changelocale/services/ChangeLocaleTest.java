/*
 * Checks that a locale-change broadcast for a signed-in user makes the app schedule a job run by
 * ChangeLocaleJobService. It then checks that running that service's work stores the new default
 * locale on the account server as "de_DE". The test finds the pending job first and then drives
 * the service by hand, so the scheduling step and the work step are exercised in that order.
 */
package com.jalnomex.android.app.changelocale.services;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;


import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChangeLocaleTest {
    @Rule public AppHost host = new AppHost();

    /**
     * Captured when the test instance is built, before any test changes it, so restoreLocale can
     * put the JVM-wide default back and GERMANY does not leak into later tests.
     */
    private final Locale before = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(before);
    }

    @Test
    public void localeChangeSchedulesTheJobThatSendsTheLocale() {
        Context context = AppHost.context();
        host.signIn();
        // Set before the broadcast so the work picks up German; the "de_DE" asserted below is how
        // Locale.GERMANY prints.
        Locale.setDefault(Locale.GERMANY);

        Intent broadcast = new Intent(Intent.ACTION_LOCALE_CHANGED);
        context.sendBroadcast(broadcast);
        AppHost.idle();
        // getPendingJob returns null when nothing is scheduled under that id, so the next line
        // would then fail with a NullPointerException rather than an assertion message.
        JobInfo job = context.getSystemService(JobScheduler.class).getPendingJob(1298);
        assertEquals(ChangeLocaleJobService.class.getName(), job.getService().getClassName());

        // The job scheduler hands the work to the service.
        Robolectric.buildService(ChangeLocaleJobService.class).create().get().onHandleWork(broadcast);
        assertTrue(AppHost.waitFor(() -> "de_DE".equals(host.server.accounts.user(AppHost.USER).locale)));
    }
}
