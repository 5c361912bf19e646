/*
 * Collects the Wi-Fi password for one network, named by the "SSID" extra, for a robot passed as
 * the "ROBOT" extra. onCreate reads the extras, or the saved state when the activity is recreated.
 * It then builds the toolbar and the message, and on a fresh start prefills the field from a
 * per-SSID preference. submitClick launches SubmitPasswordTask on a main-thread scope whose job
 * onDestroy cancels. onSaveInstanceState and restoreState must use the same keys: robot and typed
 * text go in the bundle, while ssid and jumpToPassword go in the preference store.
 */
package com.jalnomex.android.app.robot.networks.setpassword;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.jalnomex.android.R;
import com.jalnomex.android.ViewIds;
import com.jalnomex.android.app.robot.model.Robot;
import com.jalnomex.android.app.robot.networks.networklist.RobotNetworksActivity;
import com.jalnomex.android.base.BaseActivity;
import com.jalnomex.android.helpers.preferences.PreferenceStore;
import com.jalnomex.android.views.NeatoToolbar;

import java.util.HashMap;
import java.util.concurrent.CancellationException;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

public final class RobotAddNetworkPasswordActivity extends BaseActivity {
  public static final Companion Companion = new Companion(null);

  /**
   * Bundle key for the text currently typed in the password field; onSaveInstanceState writes it
   * and restoreState reads it.
   */
  private static String writingPwdKey = "WRITING_PWD";

  private String ssid;

  /**
   * Read from the extras under jumpToPasswordKey, and false when that extra is absent. It decides
   * both where goBack leads and whether chooseAnotherWifiBtn stays visible.
   */
  private boolean jumpToPassword;

  private Robot robot;

  /**
   * Maps a view id to the view found for it; findCachedView creates the map on first use.
   */
  private HashMap viewCache;

  /**
   * Parent of every coroutine launched in scope, so cancelling it in onDestroy stops a
   * SubmitPasswordTask that is still running.
   */
  private final Job job = JobKt.Job(null);

  /**
   * Coroutines launched here run on the main dispatcher, so they run on the UI thread.
   */
  private final CoroutineScope scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getMain().plus(job));

  /**
   * The same string serves as an intent extra key in onCreate and as a preference key in
   * onSaveInstanceState and restoreState.
   */
  private final String jumpToPasswordKey;

  /**
   * Used only as a preference key; onCreate reads the intent extra under the literal "SSID".
   */
  private final String ssidKey;

  public RobotAddNetworkPasswordActivity() {
    jumpToPasswordKey = "JUMP_TO_PASSWORD";
    ssidKey = "SSID";
  }

  /**
   * Shared exit path for onBackPressed and goBackFrom.
   */
  private final void goBack() {
    if (jumpToPassword) {
      // Because of FLAG_ACTIVITY_CLEAR_TOP, if RobotNetworksActivity is already in the task, the
      // activities above it, including this one, are closed.
      startActivity(new Intent(getApplicationContext(), RobotNetworksActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    } else {
      finishWithDiscard();
    }
  }

  private final void finishWithDiscard() {
    Intent intent = new Intent();
    // The result code is RESULT_OK, and the extra is put on the same Intent object that was
    // already handed to setResult.
    setResult(RESULT_OK, intent);
    intent.putExtra("DISCARD_JUMP_TO_PASSWORDNOW_ON", true);
    finish();
  }

  /**
   * Prefills the password field from the preference store under "SSID_" plus the SSID; for
   * example, ssid "Home" gives the key "SSID_Home", and a missing entry yields "". ssid must be
   * non-null here, or Intrinsics.throwNpe throws a NullPointerException.
   */
  private final void loadSavedPassword() {
    AppCompatEditText passwordField = (AppCompatEditText)findCachedView(ViewIds.pwdField);
    Context context = getApplicationContext();
    Intrinsics.checkExpressionValueIsNotNull(context, "applicationContext");
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("SSID_");
    if (ssid != null) {
      passwordField.setText(PreferenceStore.getString(context, stringBuilder.append(ssid).toString(), ""));
      return;
    } 
    Intrinsics.throwNpe();
    throw null;
  }

  // Accessors used by the listener and task classes of this screen
  public static final String ssidOf(RobotAddNetworkPasswordActivity activity) {
    return activity.ssid;
  }

  public static final void goBackFrom(RobotAddNetworkPasswordActivity activity) {
    activity.goBack();
  }

  public final void chooseAnotherWifiClick(View view) {
    Intrinsics.checkParameterIsNotNull(view, "view");
    finishWithDiscard();
  }

  public final Robot getRobot() {
    return this.robot;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_robot_network_add_password);
    ((AppCompatEditText)findCachedView(ViewIds.pwdField)).setOnEditorActionListener(new PasswordEditorActionListener(this));
    Intent intent = getIntent();
    Intrinsics.checkExpressionValueIsNotNull(intent, "intent");
    Bundle bundle = intent.getExtras();
    if (bundle != null) {
      // Reads three extras: "ROBOT" as a Parcelable Robot, "SSID" as a string, and
      // jumpToPasswordKey as a boolean.
      this.robot = (Robot)bundle.getParcelable("ROBOT");
      this.ssid = bundle.getString("SSID");
      this.jumpToPassword = bundle.getBoolean(this.jumpToPasswordKey);
    } 
    // Runs after the extras are read, so values from the saved state win over those in the
    // launching intent.
    if (savedInstanceState != null)
      restoreState(savedInstanceState); 
    ((NeatoToolbar)findCachedView(ViewIds.toolbar)).setNavigationIcon(R.drawable.close);
    ((NeatoToolbar)findCachedView(ViewIds.toolbar)).setNavigationContentDescription(R.string.accessibility_back_or_close_button);
    NeatoToolbar neatoToolbar = (NeatoToolbar)findCachedView(ViewIds.toolbar);
    String title = getString(R.string.title_activity_robot_add_networks);
    Intrinsics.checkExpressionValueIsNotNull(title, "getString(R.string.title\u2026ivity_robot_add_networks)");
    neatoToolbar.setTitle(title);
    ((NeatoToolbar)findCachedView(ViewIds.toolbar)).setNavigationOnClickListener(new NavigationClickListener(this));
    TextView messageText = (TextView)findCachedView(ViewIds.messageText);
    Intrinsics.checkExpressionValueIsNotNull(messageText, "messageText");
    StringBuilder stringBuilder = new StringBuilder();
    TextView originalMessageText = (TextView)findCachedView(ViewIds.messageText);
    Intrinsics.checkExpressionValueIsNotNull(originalMessageText, "messageText");
    // Appends the quoted SSID to the message text from the layout. For example, a layout text of
    // Enter password for with ssid Home gives: Enter password for "Home". A recreated activity
    // inflates a fresh layout and starts with an empty view cache, so the quote is not appended
    // twice.
    messageText.setText(stringBuilder.append(originalMessageText.getText()).append(" \"").append(this.ssid).append('"').toString());
    // The button for choosing another network is shown only when the screen was opened straight to
    // the password.
    if (!this.jumpToPassword) {
      TextView chooseAnotherWifiBtn = (TextView)findCachedView(ViewIds.chooseAnotherWifiBtn);
      Intrinsics.checkExpressionValueIsNotNull(chooseAnotherWifiBtn, "chooseAnotherWifiBtn");
      chooseAnotherWifiBtn.setVisibility(View.GONE);
    } 
    // Only on a fresh start: on recreation restoreState has put back the text the user had typed.
    if (savedInstanceState == null) loadSavedPassword();
  }

  @Override
  public void onBackPressed() {
    goBack();
  }

  @Override
  protected void onDestroy() {
    // Cancels the job behind scope before the base teardown, stopping any coroutine still running
    // from submitClick.
    job.cancel((CancellationException) null);
    super.onDestroy();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    Intrinsics.checkParameterIsNotNull(outState, "outState");
    super.onSaveInstanceState(outState);
    outState.putParcelable("ROBOT", this.robot);
    PreferenceStore preferenceStore = getPreferenceStore();
    // ssid must be non-null here; a null ssid reaches Intrinsics.throwNpe, which throws a
    // NullPointerException.
    if (this.ssid != null) {
      preferenceStore.putString(this.ssidKey, this.ssid);
      outState.putString(writingPwdKey, String.valueOf(((AppCompatEditText)findCachedView(ViewIds.pwdField)).getText()));
      // jumpToPassword goes to the preference store, not to outState, so restoreState reads it
      // back from there with false as the default.
      getPreferenceStore().putBoolean(this.jumpToPasswordKey, this.jumpToPassword);
      return;
    } 
    Intrinsics.throwNpe();
    throw null;
  }

  public final void submitClick(View view) {
    // The task is launched in scope, so cancelling job in onDestroy also cancels it.
    kotlinx.coroutines.BuildersKt.launch(this.scope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new SubmitPasswordTask(this, null));
  }

  // Screen state is kept in the preference store rather than in the bundle, except for the typed password
  private final void restoreState(Bundle savedInstanceState) {
    this.robot = (Robot)savedInstanceState.getParcelable("ROBOT");
    // A missing preference yields an empty ssid rather than null, so the later null checks on ssid
    // pass.
    this.ssid = getPreferenceStore().getString(this.ssidKey, "");
    String typedPassword = savedInstanceState.getString(writingPwdKey, "");
    ((AppCompatEditText)findCachedView(ViewIds.pwdField)).setText("");
    ((AppCompatEditText)findCachedView(ViewIds.pwdField)).append(typedPassword);
    this.jumpToPassword = getPreferenceStore().getBoolean(this.jumpToPasswordKey, false);
  }

  // Looks a view up by id once and caches it
  public View findCachedView(int id) {
    // A null result from findViewById is stored, but it reads back as null, so that id is looked
    // up again on the next call.
    if (viewCache == null) {
      viewCache = new HashMap<>();
    }
    View view = (View)viewCache.get(id);
    if (view == null) {
      view = findViewById(id);
      viewCache.put(id, view);
    }
    return view;
  }

  public static final class Companion {
    private Companion() {}

    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }
}
