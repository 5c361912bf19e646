/*
 * Connects RobotFragment's view fields to the views of an inflated layout and later releases them.
 * The constructor looks up each view by its resource id in source, checks its type, and assigns it
 * straight to the matching fragment field. unbind sets those same fields back to null and can run
 * only once. The layout must therefore contain every id listed here, and a field added to one
 * method has to be added to the other.
 */
package com.jalnomex.android.app.dashboard;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.exoplayer2.ui.PlayerView;
import com.jalnomex.android.R;
import com.jalnomex.android.views.NeatoToolbar;
import com.jalnomex.android.views.PulsatorLayout;

/**
 * Implements Unbinder so the bindings can be cleared through that interface alone.
 */
public class RobotFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound; unbind sets it to null, which is how a second unbind call is
   * detected.
   */
  private RobotFragment target;

  /**
   * source is the root view searched for each id, and target's fields are assigned directly, so
   * they must be visible from this package. findRequiredViewAsType throws IllegalStateException
   * naming the quoted field when an id is missing or holds a view of another type. Any field
   * assigned before the failing lookup stays set on target.
   */
  public RobotFragment_ViewBinding(RobotFragment target, View source) {
    this.target = target;

    // The quoted strings only label those error messages; they name the field, not the resource
    // id.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", NeatoToolbar.class);
    // robotListContainer is a ScrollView bound to R.id.robotListContainer, distinct from
    // robotsListContainer further down, which is a LinearLayout bound to
    // R.id.robot_list_container.
    target.robotListContainer = Utils.findRequiredViewAsType(source, R.id.robotListContainer, "field 'robotListContainer'", ScrollView.class);
    // Every state container is looked up in this one pass, so each of their ids must be present in
    // the single layout passed in as source.
    target.noRobotsContainer = Utils.findRequiredViewAsType(source, R.id.noRobotsContainer, "field 'noRobotsContainer'", ConstraintLayout.class);
    target.busyStateContainer = Utils.findRequiredViewAsType(source, R.id.busy_state_container, "field 'busyStateContainer'", ConstraintLayout.class);
    target.cleaningStateContainer = Utils.findRequiredViewAsType(source, R.id.cleaning_state_container, "field 'cleaningStateContainer'", ConstraintLayout.class);
    target.idleContainer = Utils.findRequiredViewAsType(source, R.id.idleContainer, "field 'idleContainer'", ConstraintLayout.class);
    target.welcomeLoadingContainer = Utils.findRequiredViewAsType(source, R.id.welcome_loading_container, "field 'welcomeLoadingContainer'", ConstraintLayout.class);
    target.genericErrorContainer = Utils.findRequiredViewAsType(source, R.id.generic_error_container, "field 'genericErrorContainer'", ConstraintLayout.class);
    target.genericErrorMessage = Utils.findRequiredViewAsType(source, R.id.generic_error_message, "field 'genericErrorMessage'", TextView.class);
    target.addNewRobotButton = Utils.findRequiredViewAsType(source, R.id.add_new_robot_button, "field 'addNewRobotButton'", Button.class);
    // The field and id names differ here: addNewRobotButtonNoRobot reads
    // R.id.add_new_button_no_robot.
    target.addNewRobotButtonNoRobot = Utils.findRequiredViewAsType(source, R.id.add_new_button_no_robot, "field 'addNewRobotButtonNoRobot'", Button.class);
    target.robotName = Utils.findRequiredViewAsType(source, R.id.robotName, "field 'robotName'", TextView.class);
    target.robotImage = Utils.findRequiredViewAsType(source, R.id.robot_image, "field 'robotImage'", ImageView.class);
    // Name and status views come in plain, cleaning and busy variants, each a separate field with
    // its own id.
    target.robotNameCleaning = Utils.findRequiredViewAsType(source, R.id.robotNameCleaning, "field 'robotNameCleaning'", TextView.class);
    target.robotNameBusy = Utils.findRequiredViewAsType(source, R.id.busy_robot_name, "field 'robotNameBusy'", TextView.class);
    target.robotStatus = Utils.findRequiredViewAsType(source, R.id.robot_status, "field 'robotStatus'", TextView.class);
    target.robotStatusBusy = Utils.findRequiredViewAsType(source, R.id.busy_robot_status, "field 'robotStatusBusy'", TextView.class);
    // robotStatusCleaning is bound to R.id.robotStateText, not to an id matching its field name.
    target.robotStatusCleaning = Utils.findRequiredViewAsType(source, R.id.robotStateText, "field 'robotStatusCleaning'", TextView.class);
    target.cleanBtn = Utils.findRequiredViewAsType(source, R.id.clean_button, "field 'cleanBtn'", ImageButton.class);
    target.cleanText = Utils.findRequiredViewAsType(source, R.id.clean_text, "field 'cleanText'", TextView.class);
    target.cleaningModeBtn = Utils.findRequiredViewAsType(source, R.id.cleaning_mode_button, "field 'cleaningModeBtn'", RelativeLayout.class);
    // batteryImage reads R.id.robot_charge_button, while batteryImageCleaning reads
    // R.id.batteryImage; renaming either id means checking both lines.
    target.batteryImage = Utils.findRequiredViewAsType(source, R.id.robot_charge_button, "field 'batteryImage'", ImageButton.class);
    target.batteryImageCleaning = Utils.findRequiredViewAsType(source, R.id.batteryImage, "field 'batteryImageCleaning'", ImageButton.class);
    target.robotsRecyclerView = Utils.findRequiredViewAsType(source, R.id.robotsRecyclerView, "field 'robotsRecyclerView'", RecyclerView.class);
    target.robotsListContainer = Utils.findRequiredViewAsType(source, R.id.robot_list_container, "field 'robotsListContainer'", LinearLayout.class);
    // findRequiredView checks only that the id exists and does no type cast, so this field takes
    // whatever View the id holds.
    target.cleaningBottomBg = Utils.findRequiredView(source, R.id.cleaning_bottom_bg, "field 'cleaningBottomBg'");
    target.mapsButton = Utils.findRequiredViewAsType(source, R.id.maps_button, "field 'mapsButton'", ImageButton.class);
    target.statsButton = Utils.findRequiredViewAsType(source, R.id.stats_button, "field 'statsButton'", ImageButton.class);
    target.mapsButtonCleaning = Utils.findRequiredViewAsType(source, R.id.maps_button_cleaning, "field 'mapsButtonCleaning'", ImageButton.class);
    target.statsButtonCleaning = Utils.findRequiredViewAsType(source, R.id.stats_button_cleaning, "field 'statsButtonCleaning'", ImageButton.class);
    target.pauseText = Utils.findRequiredViewAsType(source, R.id.pause_sub_text, "field 'pauseText'", TextView.class);
    target.stopText = Utils.findRequiredViewAsType(source, R.id.stop_sub_text, "field 'stopText'", TextView.class);
    target.dockText = Utils.findRequiredViewAsType(source, R.id.dock_sub_text, "field 'dockText'", TextView.class);
    target.resumeText = Utils.findRequiredViewAsType(source, R.id.resume_sub_text, "field 'resumeText'", TextView.class);
    target.pauseButton = Utils.findRequiredViewAsType(source, R.id.pause_button, "field 'pauseButton'", ImageButton.class);
    target.stopButton = Utils.findRequiredViewAsType(source, R.id.stop_button, "field 'stopButton'", ImageButton.class);
    target.dockButton = Utils.findRequiredViewAsType(source, R.id.dock_button, "field 'dockButton'", ImageButton.class);
    target.dockButtonMask = Utils.findRequiredViewAsType(source, R.id.dock_button_mask, "field 'dockButtonMask'", ImageButton.class);
    target.resumeButton = Utils.findRequiredViewAsType(source, R.id.resume_button, "field 'resumeButton'", ImageButton.class);
    target.cleaningTypeImage = Utils.findRequiredViewAsType(source, R.id.cleaning_type_image, "field 'cleaningTypeImage'", ImageView.class);
    // profileImage through localizedImage each have an Idle counterpart below, bound to an id
    // ending in _idle. Updating one set does not touch the other, while cleaningTypeImage and
    // localizedText have no idle twin.
    target.profileImage = Utils.findRequiredViewAsType(source, R.id.cleaning_profile_image, "field 'profileImage'", ImageView.class);
    target.smallLargeImage = Utils.findRequiredViewAsType(source, R.id.small_large_image, "field 'smallLargeImage'", ImageView.class);
    target.normalDoubleImage = Utils.findRequiredViewAsType(source, R.id.normal_double_image, "field 'normalDoubleImage'", ImageView.class);
    target.extraCareImage = Utils.findRequiredViewAsType(source, R.id.extra_care_image, "field 'extraCareImage'", ImageView.class);
    target.localizedImage = Utils.findRequiredViewAsType(source, R.id.localized_image, "field 'localizedImage'", ImageView.class);
    target.localizedText = Utils.findRequiredViewAsType(source, R.id.localized_description, "field 'localizedText'", TextView.class);
    target.profileImageIdle = Utils.findRequiredViewAsType(source, R.id.cleaning_profile_image_idle, "field 'profileImageIdle'", ImageView.class);
    target.smallLargeImageIdle = Utils.findRequiredViewAsType(source, R.id.small_large_image_idle, "field 'smallLargeImageIdle'", ImageView.class);
    target.normalDoubleImageIdle = Utils.findRequiredViewAsType(source, R.id.normal_double_image_idle, "field 'normalDoubleImageIdle'", ImageView.class);
    target.extraCareImageIdle = Utils.findRequiredViewAsType(source, R.id.extra_care_image_idle, "field 'extraCareImageIdle'", ImageView.class);
    target.localizedImageIdle = Utils.findRequiredViewAsType(source, R.id.localized_image_idle, "field 'localizedImageIdle'", ImageView.class);
    target.cleanModeButtonImage = Utils.findRequiredViewAsType(source, R.id.clean_mode_button_image, "field 'cleanModeButtonImage'", ImageView.class);
    target.cleanModeButtonSubtitle = Utils.findRequiredViewAsType(source, R.id.clean_mode_button_subtitle, "field 'cleanModeButtonSubtitle'", TextView.class);
    target.errorBox = Utils.findRequiredViewAsType(source, R.id.error_box, "field 'errorBox'", LinearLayout.class);
    target.errorTitle = Utils.findRequiredViewAsType(source, R.id.error_title, "field 'errorTitle'", TextView.class);
    target.errorSubtitle = Utils.findRequiredViewAsType(source, R.id.error_subtitle, "field 'errorSubtitle'", TextView.class);
    // iconsContainer and iconsContainerIdle are two separate LinearLayouts with distinct ids.
    target.iconsContainer = Utils.findRequiredViewAsType(source, R.id.iconsContainer, "field 'iconsContainer'", LinearLayout.class);
    target.iconsContainerIdle = Utils.findRequiredViewAsType(source, R.id.iconsContainerIdle, "field 'iconsContainerIdle'", LinearLayout.class);
    // notificationBox is requested only as a ViewGroup, so any container class at this id passes
    // the check.
    target.notificationBox = Utils.findRequiredViewAsType(source, R.id.notification_box, "field 'notificationBox'", ViewGroup.class);
    target.notificationTitle = Utils.findRequiredViewAsType(source, R.id.notification_title, "field 'notificationTitle'", TextView.class);
    target.notificationMessage = Utils.findRequiredViewAsType(source, R.id.notification_message, "field 'notificationMessage'", TextView.class);
    target.tryAgainButton = Utils.findRequiredViewAsType(source, R.id.try_again_button, "field 'tryAgainButton'", Button.class);
    target.batteryInfoBubble = Utils.findRequiredViewAsType(source, R.id.battery_info_container, "field 'batteryInfoBubble'", RelativeLayout.class);
    target.batteryInfoBubbleCleaning = Utils.findRequiredViewAsType(source, R.id.battery_info_cleaning_container, "field 'batteryInfoBubbleCleaning'", RelativeLayout.class);
    target.batteryPopupBackground = Utils.findRequiredViewAsType(source, R.id.batteryPopupBackground, "field 'batteryPopupBackground'", FrameLayout.class);
    target.batteryPopupBackgroundCleaning = Utils.findRequiredViewAsType(source, R.id.batteryPopupBackgroundCleaning, "field 'batteryPopupBackgroundCleaning'", FrameLayout.class);
    // The field is named simpleExoPlayerView but is typed as PlayerView; the cast check throws if
    // the layout declares an unrelated class at R.id.video_view.
    target.simpleExoPlayerView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'simpleExoPlayerView'", PlayerView.class);
    target.playImage = Utils.findRequiredViewAsType(source, R.id.video_play, "field 'playImage'", ImageView.class);
    target.videoThumb = Utils.findRequiredViewAsType(source, R.id.video_thumb, "field 'videoThumb'", ImageView.class);
    // videoMask, like cleaningBottomBg, is fetched without a type check.
    target.videoMask = Utils.findRequiredView(source, R.id.video_mask, "field 'videoMask'");
    // The layout must declare a PulsatorLayout, or a subclass of it, at this id, or the cast check
    // throws.
    target.pulsator = Utils.findRequiredViewAsType(source, R.id.pulsator, "field 'pulsator'", PulsatorLayout.class);
    // idleBgImage is bound to R.id.bgImage.
    target.idleBgImage = Utils.findRequiredViewAsType(source, R.id.bgImage, "field 'idleBgImage'", ImageView.class);
    target.robotImageBgImage = Utils.findRequiredViewAsType(source, R.id.robot_image_bg_image, "field 'robotImageBgImage'", ImageView.class);
    target.robotImageOffline = Utils.findRequiredViewAsType(source, R.id.robot_image_offline, "field 'robotImageOffline'", ImageView.class);
    target.floorPlanName = Utils.findRequiredViewAsType(source, R.id.floor_plan_name, "field 'floorPlanName'", TextView.class);
    // zonesSelectionButton is checked only as a ViewGroup rather than as a Button, so any
    // container at that id is accepted.
    target.zonesSelectionButton = Utils.findRequiredViewAsType(source, R.id.zonesSelectionButton, "field 'zonesSelectionButton'", ViewGroup.class);
  }

  /**
   * Drops every view reference taken in the constructor so neither this binding nor the fragment's
   * bound fields keep the old view hierarchy reachable.
   */
  @Override
  public void unbind() {
    // Copied to a local so the field can be cleared before the fragment's view fields are nulled.
    RobotFragment target = this.target;
    // A second call finds target null and throws, so unbind may run at most once per binding
    // instance.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference first releases the binding's hold on the fragment and marks this
    // binding as used.
    this.target = null;

    // Nulls the same fields the constructor assigned, in the same order. Afterwards the fragment's
    // view fields are null, so code that reads them after unbind gets null.
    target.toolbar = null;
    target.robotListContainer = null;
    target.noRobotsContainer = null;
    target.busyStateContainer = null;
    target.cleaningStateContainer = null;
    target.idleContainer = null;
    target.welcomeLoadingContainer = null;
    target.genericErrorContainer = null;
    target.genericErrorMessage = null;
    target.addNewRobotButton = null;
    target.addNewRobotButtonNoRobot = null;
    target.robotName = null;
    target.robotImage = null;
    target.robotNameCleaning = null;
    target.robotNameBusy = null;
    target.robotStatus = null;
    target.robotStatusBusy = null;
    target.robotStatusCleaning = null;
    target.cleanBtn = null;
    target.cleanText = null;
    target.cleaningModeBtn = null;
    target.batteryImage = null;
    target.batteryImageCleaning = null;
    target.robotsRecyclerView = null;
    target.robotsListContainer = null;
    target.cleaningBottomBg = null;
    target.mapsButton = null;
    target.statsButton = null;
    target.mapsButtonCleaning = null;
    target.statsButtonCleaning = null;
    target.pauseText = null;
    target.stopText = null;
    target.dockText = null;
    target.resumeText = null;
    target.pauseButton = null;
    target.stopButton = null;
    target.dockButton = null;
    target.dockButtonMask = null;
    target.resumeButton = null;
    target.cleaningTypeImage = null;
    target.profileImage = null;
    target.smallLargeImage = null;
    target.normalDoubleImage = null;
    target.extraCareImage = null;
    target.localizedImage = null;
    target.localizedText = null;
    target.profileImageIdle = null;
    target.smallLargeImageIdle = null;
    target.normalDoubleImageIdle = null;
    target.extraCareImageIdle = null;
    target.localizedImageIdle = null;
    target.cleanModeButtonImage = null;
    target.cleanModeButtonSubtitle = null;
    target.errorBox = null;
    target.errorTitle = null;
    target.errorSubtitle = null;
    target.iconsContainer = null;
    target.iconsContainerIdle = null;
    target.notificationBox = null;
    target.notificationTitle = null;
    target.notificationMessage = null;
    target.tryAgainButton = null;
    target.batteryInfoBubble = null;
    target.batteryInfoBubbleCleaning = null;
    target.batteryPopupBackground = null;
    target.batteryPopupBackgroundCleaning = null;
    target.simpleExoPlayerView = null;
    target.playImage = null;
    target.videoThumb = null;
    target.videoMask = null;
    target.pulsator = null;
    target.idleBgImage = null;
    target.robotImageBgImage = null;
    target.robotImageOffline = null;
    target.floorPlanName = null;
    // Last field, matching the last lookup in the constructor; binding again needs a new instance
    // of this class.
    target.zonesSelectionButton = null;
  }
}
