/*
 * Shows a splash layout and, on each resume, checks Google Play Services (skipped for the China
 * build) before launching a coroutine on a main-thread scope tied to a single Job. That Job is
 * cancelled in onDestroy, so every coroutine this activity launched stops with it. checkRememberMe
 * either starts a token-check coroutine or logs out and finishes. openHome starts HomeActivity and
 * finishes. The static checkRememberMeFor and openHomeFor helpers let other classes holding the
 * activity reach these private steps.
 */
package com.jalnomex.android.app.splashscreen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.jalnomex.android.NeatoApplication;
import com.jalnomex.android.R;
import com.jalnomex.android.annotations.TrackedScreen;
import com.jalnomex.android.app.home.HomeActivity;
import com.jalnomex.android.base.BaseActivity;
import com.jalnomex.android.clients.beehive.BeehiveRepository;
import com.jalnomex.android.helpers.preferences.PreferenceStore;
import com.jalnomex.android.utils.AppLogger;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

import java.util.concurrent.CancellationException;

@TrackedScreen
public final class SplashScreenActivity extends BaseActivity {
  /**
   * Property metadata for delegated properties: its single entry describes the repository getter
   * and is registered with Kotlin reflection in the static block below.
   */
  static final KProperty[] $$delegatedProperties;

  static {
    // The name and JVM signature here mirror getRepository, so any change to that getter's name or
    // return type must be repeated here.
    PropertyReference1Impl repositoryProperty =
        new PropertyReference1Impl(
            Reflection.getOrCreateKotlinClass(com.jalnomex.android.app.splashscreen.SplashScreenActivity.class),
            "repository", "getRepository()Lcom/jalnomex/android/clients/beehive/BeehiveRepository;");
    Reflection.property1(repositoryProperty);
    $$delegatedProperties = new KProperty[] {repositoryProperty};
  }

  public static final Companion Companion = new Companion(null);
  /**
   * Parent of every coroutine launched through scope; cancelling it cancels them all.
   */
  private final Job job = JobKt.Job(null);
  /**
   * The main dispatcher makes launched coroutines resume on the UI thread, where starting
   * activities and calling finish() are allowed.
   */
  private final CoroutineScope scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getMain().plus(job));

  /**
   * The factory runs on the first getRepository call, not when the activity is constructed.
   */
  private final Lazy repositoryDelegate = LazyKt.lazy(new RepositoryFactory(this, null, null));

  /** Shows the splash screen layout. */
  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_splash_screen);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // A null cause means a plain cancellation; coroutines from onResume and launchTokenCheck stop
    // at their next suspension point.
    job.cancel((CancellationException) null);
    AppLogger.Companion.info("SplashScreenActivity", "Splash screen activity destroyed");
  }

  @Override
  protected void onResume() {
    super.onResume();
    // On the China build the Play Services check is skipped. Otherwise nothing is launched when
    // checkPlayServices returns false, which leaves either an error dialog over the splash or a
    // finished activity.
    boolean isChinaBuild = NeatoApplication.Companion.getChinaBuild();
    if (isChinaBuild || checkPlayServices()) {
      // Runs on every resume, not only the first, so coming back to this activity repeats the flow
      // and adds another child coroutine to job.
      BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ResumeFlowCoroutine(this, null));
    }
  }

  private final void openHome() {
    AppLogger.Companion.info("SplashScreenActivity", "User authenticated, access token is valid.");
    final Intent home = new Intent(this, HomeActivity.class);
    // SINGLE_TOP reuses a HomeActivity already on top of the task instead of stacking a new one.
    // finish() then removes the splash so Back does not return to it.
    home.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    startActivity(home);
    finish();
  }

  public final BeehiveRepository getRepository() {
    // The first call runs RepositoryFactory through the lazy delegate; later calls return the same
    // cached instance.
    return (BeehiveRepository) repositoryDelegate.getValue();
  }

  /**
   * Confirm the device contains Google Play Services otherwise prompt user to update.
   *
   * @return true if Google Play Services are available or not needed by this build, else false.
   */
  private final boolean checkPlayServices() {
    com.google.android.gms.common.GoogleApiAvailability googleApi = com.google.android.gms.common.GoogleApiAvailability.getInstance();
    int resultCode = googleApi.isGooglePlayServicesAvailable(this);
    // SUCCESS means available; the China build flag is checked again here so this method also
    // returns true there.
    if (resultCode != ConnectionResult.SUCCESS && !NeatoApplication.Companion.getChinaBuild()) {
      // Example: an outdated Play Services version is user-resolvable, so a dialog is shown and
      // false returned. An unresolvable code logs a warning and finishes the activity. In both
      // cases onResume launches nothing.
      if (googleApi.isUserResolvableError(resultCode)) {
        // 9000 is the request code passed with the dialog; this activity stays open beneath it.
        googleApi.getErrorDialog(this, resultCode, 9000).show();
      } else {
        AppLogger.Companion.warn("SplashScreenActivity", "This device is not supported.");
        finish();
      }
      return false;
    }
    return true;
  }

  /** Checks the access token when the user chose to be remembered, otherwise logs out. */
  private final void checkRememberMe() {
    Context applicationContext = getApplicationContext();
    Intrinsics.checkExpressionValueIsNotNull(applicationContext, "applicationContext");
    // Only whether the REMEMBER_ME key exists matters here; its stored value is not read.
    if (PreferenceStore.INSTANCE.contains(applicationContext, "REMEMBER_ME"))
      launchTokenCheck();
    else {
      // Logs out and deletes the stored session.
      NeatoApplication.Companion.logout(true);
      finish();
    }
  }

  private final void launchTokenCheck() {
    // Uses the same scope as the resume flow, so this coroutine is also cancelled with job in
    // onDestroy.
    BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new TokenCheckCoroutine(this, null));
  }

  /**
   * Static bridge to the private checkRememberMe for callers outside this class.
   */
  public static final void checkRememberMeFor(SplashScreenActivity activity) {
    activity.checkRememberMe();
  }

  /**
   * Static bridge to the private openHome, which starts HomeActivity and finishes this activity.
   */
  public static final void openHomeFor(SplashScreenActivity activity) {
    activity.openHome();
  }

  /**
   * Empty holder; the marker constructor only forwards to the private one so the static Companion
   * field can be built.
   */
  public static final class Companion {
    private Companion() {}

    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }
}
