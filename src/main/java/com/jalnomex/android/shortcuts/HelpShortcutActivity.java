/*
 * Opens help through the shared help menu action, then finishes at once, so starting this shortcut
 * never shows a screen of its own.
 */
package com.jalnomex.android.shortcuts;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.jalnomex.android.app.menu.HelpMenuActions;

public final class HelpShortcutActivity extends AppCompatActivity {

  private final void launchHelp() {
    HelpMenuActions.INSTANCE.openHelp();
  }

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    launchHelp();
    finish();
  }
}
