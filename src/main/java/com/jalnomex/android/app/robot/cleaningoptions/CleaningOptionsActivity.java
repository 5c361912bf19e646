/*
 * Hosts the cleaning-options screen for one robot, which arrives as the "ROBOT" parcelable in the
 * launching intent. onCreate takes the robot from the intent and prefers the saved copy when the
 * activity is recreated. It then sets up the toolbar and, only on first creation, places a
 * CleaningOptionsFragment carrying the robot into the container. onSaveInstanceState writes the
 * robot back under the same key. Back press and exitWithAnimation both leave through
 * finishWithAnimation.
 */
package com.jalnomex.android.app.robot.cleaningoptions;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jalnomex.android.R;
import com.jalnomex.android.ViewIds;
import com.jalnomex.android.app.robot.model.Robot;
import com.jalnomex.android.base.BaseActivity;
import com.jalnomex.android.views.NeatoToolbar;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class CleaningOptionsActivity extends BaseActivity {

  public static final Companion Companion = new Companion(null);
  private Robot robot;
  private HashMap viewCache;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.cleaning_options_activity);
    Intent intent = this.getIntent();
    Intrinsics.checkExpressionValueIsNotNull(intent, "intent");
    Bundle extras = intent.getExtras();
    // Without extras the robot stays null, and that null is what the fragment later receives in
    // its arguments.
    if (extras != null) {
      this.robot = (Robot) extras.getParcelable("ROBOT");
    }

    // After recreation the saved robot replaces the one from the intent, because
    // onSaveInstanceState always stores the current value under "ROBOT".
    if (savedInstanceState != null) {
      this.restoreRobot(savedInstanceState);
    }

    ((NeatoToolbar) this.findCachedViewById(ViewIds.toolbar))
        .setNavigationIcon(R.drawable.close);
    NeatoToolbar toolbar = (NeatoToolbar) this.findCachedViewById(ViewIds.toolbar);
    String title = this.getApplicationContext().getString(R.string.title_activity_cleaning_settings);
    Intrinsics.checkExpressionValueIsNotNull(title, "applicationContext.getSt…tivity_cleaning_settings)");
    toolbar.setTitle(title);
    ((NeatoToolbar) this.findCachedViewById(ViewIds.toolbar))
        .setNavigationContentDescription(R.string.accessibility_back_or_close_button);
    ((NeatoToolbar) this.findCachedViewById(ViewIds.toolbar))
        .setNavigationOnClickListener(new CleaningOptionsNavigationListener(this));
    // Skipped on recreation because the FragmentManager restores the fragment it already held;
    // running it again would swap that restored fragment for a new one.
    if (savedInstanceState == null) {
      Fragment fragment = new CleaningOptionsFragment();
      Bundle arguments = new Bundle();
      arguments.putParcelable("ROBOT", this.robot);
      fragment.setArguments(arguments);
      this.showFragment(fragment);
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    Intrinsics.checkParameterIsNotNull(outState, "outState");
    super.onSaveInstanceState(outState);
    outState.putParcelable("ROBOT", this.robot);
  }

  @Override
  public void onBackPressed() {
    this.finishWithAnimation();
  }

  /**
   * A static entry point that closes the given activity with the same slide animation as the back
   * button.
   */
  public static final void exitWithAnimation(
      CleaningOptionsActivity cleaningOptionsActivity) {
    cleaningOptionsActivity.finishWithAnimation();
  }

  private final void finishWithAnimation() {
    this.finish();
    // The slide transition is applied immediately after finish(), replacing the default one.
    this.overridePendingTransition(R.anim.slide_in_partial_right, R.anim.slide_out_right);
  }

  private final void restoreRobot(Bundle savedInstanceState) {
    this.robot = (Robot) savedInstanceState.getParcelable("ROBOT");
  }

  private final void showFragment(Fragment fragment) {
    FragmentManager fragmentManager = this.getSupportFragmentManager();
    Intrinsics.checkExpressionValueIsNotNull(fragmentManager, "this.supportFragmentManager");
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    Intrinsics.checkExpressionValueIsNotNull(transaction, "fragmentManager.beginTransaction()");
    // replace removes whatever fragment sits in fragmentContainer before adding this one. commit
    // schedules the change rather than applying it at once.
    transaction.replace(R.id.fragmentContainer, fragment);
    transaction.commit();
  }

  /**
   * The same lazy per-id cache of looked-up views. A null lookup is stored, but that does not stop
   * the next call from searching again.
   */
  public View findCachedViewById(int id) {
    if (this.viewCache == null) {
      this.viewCache = new HashMap();
    }

    View view = (View) this.viewCache.get(id);
    if (view == null) {
      view = this.findViewById(id);
      this.viewCache.put(id, view);
    }

    return view;
  }

  public static final class Companion {

    private Companion() {
    }

    public Companion(DefaultConstructorMarker $constructor_marker) {
      this();
    }
  }
}
