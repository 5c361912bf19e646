/*
 * Connects the side menu fragment's fields to its layout: six tappable cells, three text views and
 * an exploration badge, ten views in all, each looked up by id in the given root view. unbind
 * nulls the same ten fields and the stored target, so any later unbind call throws
 * IllegalStateException.
 */
package com.jalnomex.android.app.menu;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalnomex.android.R;

public class SideMenuFragment_ViewBinding implements Unbinder {
  private SideMenuFragment target;

  public SideMenuFragment_ViewBinding(SideMenuFragment target, View source) {
    this.target = target;

    // Field names do not always match their ids; robotButton comes from robotCell and
    // scheduleButton from schedulingCell. Renaming a layout id means changing the matching id
    // here.
    target.robotButton = Utils.findRequiredViewAsType(source, R.id.robotCell, "field 'robotButton'", RelativeLayout.class);
    target.scheduleButton = Utils.findRequiredViewAsType(source, R.id.schedulingCell, "field 'scheduleButton'", RelativeLayout.class);
    target.floorPlannerButton = Utils.findRequiredViewAsType(source, R.id.floorPlanningCell, "field 'floorPlannerButton'", RelativeLayout.class);
    target.shopButton = Utils.findRequiredViewAsType(source, R.id.shopCell, "field 'shopButton'", RelativeLayout.class);
    target.helpButton = Utils.findRequiredViewAsType(source, R.id.helpCell, "field 'helpButton'", RelativeLayout.class);
    target.mySettingsButton = Utils.findRequiredViewAsType(source, R.id.mySettingsCell, "field 'mySettingsButton'", RelativeLayout.class);
    target.robotText = Utils.findRequiredViewAsType(source, R.id.robotText, "field 'robotText'", TextView.class);
    target.emailText = Utils.findRequiredViewAsType(source, R.id.emailText, "field 'emailText'", TextView.class);
    target.floorPlannerSubtitle = Utils.findRequiredViewAsType(source, R.id.floor_planner_subtitle, "field 'floorPlannerSubtitle'", TextView.class);
    // The badge is typed as RelativeLayout, not TextView, so the view in the layout must be a
    // RelativeLayout or a subclass for the cast to pass.
    target.explorationAvailableBadge = Utils.findRequiredViewAsType(source, R.id.exploration_available_badge, "field 'explorationAvailableBadge'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    SideMenuFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.robotButton = null;
    target.scheduleButton = null;
    target.floorPlannerButton = null;
    target.shopButton = null;
    target.helpButton = null;
    target.mySettingsButton = null;
    target.robotText = null;
    target.emailText = null;
    target.floorPlannerSubtitle = null;
    target.explorationAvailableBadge = null;
  }
}
