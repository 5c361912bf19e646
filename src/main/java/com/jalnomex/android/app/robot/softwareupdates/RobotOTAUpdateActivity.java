/*
 * Shows a robot's software-update screen, taking the robot from the "ROBOT" extra or from the
 * saved state. When the robot has both firmware data and a state, onCreate calls loadState and
 * then checkFirmwareAndUpdate; otherwise it shows a generic server error and finishes.
 * checkFirmwareAndUpdate compares the firmware's version with the version the robot reports. It
 * then either launches FirmwareUpdateTask, or stores the firmware and calls showUpdateMessage,
 * which enables the two buttons that onCreate disabled. startUpdate launches StartUpdateTask, and
 * moreInfoClick opens a model-specific web page.
 */
package com.jalnomex.android.app.robot.softwareupdates;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnomex.android.R;
import com.jalnomex.android.ViewIds;
import com.jalnomex.android.app.robot.model.Robot;
import com.jalnomex.android.app.robot.model.RobotFirmware;
import com.jalnomex.android.app.robot.model.RobotModelHelper;
import com.jalnomex.android.app.robot.model.RobotState;
import com.jalnomex.android.base.BaseActivity;
import com.jalnomex.android.clients.beehive.BeehiveRepository;
import com.jalnomex.android.domain.robots.helpers.FirmwareVersionComparator;
import com.jalnomex.android.domain.robots.helpers.RobotImageResolver;
import com.jalnomex.android.services.web.UrlLauncher;
import com.jalnomex.android.utils.AppUtils;
import com.jalnomex.android.views.NeatoToolbar;

import java.util.HashMap;

import kotlin.e.b.i;
import kotlin.e.b.n;
import kotlin.e.b.r;

import kotlinx.coroutines.C;
import kotlinx.coroutines.D;
import kotlinx.coroutines.Q;
import kotlinx.coroutines.ha;
import kotlinx.coroutines.ka;

public final class RobotOTAUpdateActivity extends BaseActivity {
  /**
   * Holds two property descriptors filled in by the static block: index 0 is beehiveRepository and
   * index 1 is nucleoRepository.
   */
  static final kotlin.g.g[] $$delegatedProperties;

  public static final Companion Companion;

  private final ha job = ka.a(null, 1, null);

  /**
   * checkFirmwareAndUpdate and startUpdate launch their tasks in this scope, which includes job.
   */
  private final C scope = D.a(Q.c().plus(this.job));

  /**
   * Built from a BeehiveRepositoryProvider bound to this activity; getBeehiveRepository obtains
   * the repository through its getValue.
   */
  private final kotlin.d_2 beehiveRepositoryDelegate = kotlin.e_2.a(new BeehiveRepositoryProvider(this, null, null));

  /**
   * Backs the nucleoRepository property described at index 1 of $$delegatedProperties.
   */
  private final kotlin.d_2 nucleoRepositoryDelegate = kotlin.e_2.a(new NucleoRepositoryProvider(this, null, null));

  private HashMap viewCache;

  static {
    // Each descriptor records the owning class, the property name and the getter's signature.
    // Companion is created only after the array has been assigned.
    kotlin.g.g[] properties = new kotlin.g.g[2];
    n beehiveProperty = new n(r.a(RobotOTAUpdateActivity.class), "beehiveRepository",
        "getBeehiveRepository()Lcom/jalnomex/android/clients/beehive/BeehiveRepository;");
    r.a(beehiveProperty);
    properties[0] = beehiveProperty;
    n nucleoProperty = new n(r.a(RobotOTAUpdateActivity.class), "nucleoRepository",
        "getNucleoRepository()Lcom/jalnomex/android/clients/nucleo/NucleoRepository;");
    r.a(nucleoProperty);
    properties[1] = nucleoProperty;
    $$delegatedProperties = properties;
    Companion = new Companion(null);
  }

  /**
   * Stays null until checkFirmwareAndUpdate takes its else branch; onSaveInstanceState does not
   * keep it.
   */
  public final RobotFirmware getFirmware() {
    return this.firmware;
  }

  public final Robot getRobot() {
    return this.robot;
  }

  /**
   * Requires firmware to be set; with a null firmware the method ends by throwing after both
   * buttons were already enabled. For a version name of 4.6 the text reads: upgrade text, " 4.6.
   * ", then the check-your-robot text.
   */
  private final void showUpdateMessage() {
    hideLoading();
    Button button = (Button)findCachedView(ViewIds.update_btn);
    i.a(button, "update_btn");
    button.setEnabled(true);
    button = (Button)findCachedView(ViewIds.moreInfoText);
    i.a(button, "moreInfoText");
    button.setEnabled(true);
    StringBuffer stringBuffer = new StringBuffer().append(getString(R.string.this_update_will_upgrade_your_robot_to)).append(" ");
    RobotFirmware robotFirmware = this.firmware;
    if (robotFirmware != null) {
      StringBuffer message = stringBuffer.append(robotFirmware.getVersionName()).append(". ").append(getString(R.string.check_your_robot));
      TextView textView = (TextView)findCachedView(ViewIds.messageText);
      i.a(textView, "messageText");
      textView.setText(message.toString());
      return;
    } 
    i.a();
    throw null;
  }

  // Accessors used by the task classes of this screen
  public static final BeehiveRepository access$getBeehiveRepository(RobotOTAUpdateActivity activity) {
    return activity.getBeehiveRepository();
  }

  public static final void access$checkFirmwareAndUpdate(RobotOTAUpdateActivity activity, RobotFirmware robotFirmware, String modelName, String robotVersion) {
    activity.checkFirmwareAndUpdate(robotFirmware, modelName, robotVersion);
  }

  private Robot robot;

  private RobotFirmware firmware;

  private final BeehiveRepository getBeehiveRepository() {
    // The descriptor is read, but only the delegate's getValue supplies the returned repository.
    kotlin.d_2 lazy = this.beehiveRepositoryDelegate;
    kotlin.g.g property = $$delegatedProperties[0];
    return (BeehiveRepository)lazy.getValue();
  }

  public final void moreInfoClick(View paramView) {
    i.b(paramView, "view");
    // Does nothing until checkFirmwareAndUpdate has stored a firmware.
    if (this.firmware == null)
      return; 
    String locale = AppUtils.INSTANCE.getLocale();
    RobotImageResolver robotImageResolver = RobotImageResolver.INSTANCE;
    Robot robot = this.robot;
    if (robot != null) {
      String modelName = RobotModelHelper.getModelName(robot);
      if (modelName != null) {
        String url = robotImageResolver.resolveUrl(modelName);
        // If RobotImageResolver has no URL for this model name, the user sees the
        // unsupported-model message and no page opens.
        if (url == null) {
          String message = getApplicationContext().getString(R.string.model_non_supported_message);
          i.a(message, "applicationContext.getSt\u2026el_non_supported_message)");
          showMessage(message);
          return;
        } 
        // The address that is opened is built from the resolved URL, the ":locale" token and the
        // locale from AppUtils.
        String localizedUrl = kotlin.i.g.a(url, ":locale", locale, false, 4, null);
        UrlLauncher.INSTANCE.open(localizedUrl);
        return;
      } 
    } 
    // Reached when the robot or its model name is null; the method then ends by throwing.
    i.a();
    throw null;
  }

  @Override
  protected void onCreate(Bundle paramBundle) {
    super.onCreate(paramBundle);
    setContentView(R.layout.activity_ota_start);
    Button button = (Button)findCachedView(ViewIds.update_btn);
    i.a(button, "update_btn");
    // Both buttons stay disabled until showUpdateMessage runs, so the user cannot start an update
    // or open info before the version check.
    button.setEnabled(false);
    button = (Button)findCachedView(ViewIds.moreInfoText);
    i.a(button, "moreInfoText");
    button.setEnabled(false);
    ((NeatoToolbar)findCachedView(ViewIds.toolbar)).setNavigationIcon(R.drawable.close);
    ((NeatoToolbar)findCachedView(ViewIds.toolbar)).setNavigationContentDescription(R.string.accessibility_back_or_close_button);
    NeatoToolbar neatoToolbar = (NeatoToolbar)findCachedView(ViewIds.toolbar);
    String str = getString(R.string.title_activity_robot_update);
    i.a(str, "getString(R.string.title_activity_robot_update)");
    neatoToolbar.setTitle(str);
    ((NeatoToolbar)findCachedView(ViewIds.toolbar)).setNavigationOnClickListener(new OtaNavigationClickListener(this));
    ((NeatoToolbar)findCachedView(ViewIds.toolbar)).setBackgroundColor(getResources().getColor(R.color.transparent));
    Intent intent = getIntent();
    i.a(intent, "intent");
    Bundle bundle = intent.getExtras();
    if (bundle != null)
      this.robot = (Robot)bundle.getParcelable("ROBOT"); 
    // On recreation, the saved robot replaces the one from the extras. Only the robot is saved, so
    // the firmware and the message are rebuilt by the same check below.
    if (paramBundle != null)
      restoreState(paramBundle); 
    TextView textView = (TextView)findCachedView(ViewIds.robotNameText);
    i.a(textView, "robotNameText");
    Robot robot = this.robot;
    String robotVersion = null;
    if (robot != null) {
      textView.setText(robot.getName());
      ImageView imageView = (ImageView)findCachedView(ViewIds.robotImage);
      Robot robot1 = this.robot;
      if (robot1 != null) {
        imageView.setImageResource(RobotModelHelper.getImageResource(robot1));
        Robot robot2 = this.robot;
        RobotFirmware robotFirmware;
        if (robot2 != null) {
          robotFirmware = robot2.getFirmware();
        } else {
          robotFirmware = null;
        } 
        // Both pieces are needed: the firmware gives the available version, and the state gives
        // the robot's current version.
        if (robotFirmware != null) {
          Robot robot3 = this.robot;
          if (robot3 != null && robot3.getState() != null) {
            loadState();
            Robot robot4 = this.robot;
            String modelName;
            if (robot4 != null) {
              modelName = RobotModelHelper.getModelName(robot4);
            } else {
              modelName = null;
            } 
            Robot robot5 = this.robot;
            if (robot5 != null) {
              RobotState robotState = robot5.getState();
              if (robotState != null) {
                robotVersion = robotState.getVersion();
              } 
            } 
            checkFirmwareAndUpdate(robotFirmware, modelName, robotVersion);
            return;
          }  
        } 
        // Reached when the firmware or the state is missing; the user sees the generic server
        // error and the screen closes.
        String str1 = getApplicationContext().getString(R.string.generic_server_error_message);
        i.a(str1, "applicationContext.getSt\u2026ric_server_error_message)");
        showMessage(str1);
        finish();
        return;
      } 
      // A null robot ends onCreate by throwing, rather than by showing the error message.
      i.a();
      throw null;
    } 
    i.a();
    throw null;
  }

  @Override
  protected void onSaveInstanceState(Bundle paramBundle) {
    i.b(paramBundle, "outState");
    super.onSaveInstanceState(paramBundle);
    // Only the robot is kept; onCreate's check rebuilds the firmware and the message.
    paramBundle.putParcelable("ROBOT", this.robot);
  }

  private final void restoreState(Bundle paramBundle) {
    this.robot = (Robot)paramBundle.getParcelable("ROBOT");
  }

  // A missing version on either side is compared as "0"
  private final void checkFirmwareAndUpdate(RobotFirmware robotFirmware, String modelName, String robotVersion) {
    String firmwareVersion = robotFirmware.getVersion();
    // Example: firmware version "4.6" and a robot with no reported version compare "4.6" with "0".
    // A positive result launches FirmwareUpdateTask and leaves firmware unset; any other result
    // stores the firmware and shows the message.
    if (FirmwareVersionComparator.INSTANCE.compare(firmwareVersion != null ? firmwareVersion : "0", robotVersion != null ? robotVersion : "0") > 0) {
      // The task receives the model name and both versions as they were, unsubstituted and
      // possibly null.
      kotlinx.coroutines.d_2.a(this.scope, null, null, new FirmwareUpdateTask(this, modelName, firmwareVersion, robotVersion, null), 3, null);
    } else {
      this.firmware = robotFirmware;
      showUpdateMessage();
    }
  }

  public final void startUpdate(View paramView) {
    i.b(paramView, "view");
    // Runs StartUpdateTask in scope.
    kotlinx.coroutines.d_2.a(this.scope, null, null, new StartUpdateTask(this, null), 3, null);
  }

  // Looks a view up by id once and caches it
  public View findCachedView(int id) {
    // Each id is looked up once and then served from the map; a null lookup is stored but still
    // triggers a new lookup on the next call.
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

    public Companion(kotlin.e.b.g marker) {
      this();
    }
  }
}
