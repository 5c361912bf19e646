/*
 * Starts the invalid-clock screen, taps its only button, and checks that the screen asks for the
 * system's date settings and finishes itself.
 */
package com.jalnomex.android.app.invalidclock;

import android.app.Activity;
import android.view.ViewGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class InvalidClockActivityTest {
    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void buttonOpensTheDateSettingsAndCloses() {
        Activity clock = host.start(InvalidClockActivity.class);
        ViewGroup content = clock.findViewById(android.R.id.content);
        // The screen's one button, below the toolbar.
        ((ViewGroup) content.getChildAt(0)).getChildAt(1).performClick();
        // The expected action is the value of the system's date settings intent action, read from
        // the next intent the screen started.
        assertEquals("android.settings.DATE_SETTINGS", host.nextStarted().getAction());
        assertTrue(clock.isFinishing());
    }
}
