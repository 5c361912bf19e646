/*
 * Connects the fragment's @BindView fields to views found by id in its inflated root, and clears
 * them again on unbind. The constructor looks up each id and, if a view is missing or has the
 * wrong type, fails with an error that names the field. unbind sets every bound field and its own
 * target to null, so a second call throws. mapView is not among these fields, because the fragment
 * looks it up itself.
 */
package com.jalnomex.android.app.robot.persistentmaps.zonespicker;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalnomex.android.R;
import com.jalnomex.android.views.NeatoToolbar;

public class ZonesPickerFragment_ViewBinding implements Unbinder {
  /**
   * Becomes null after the first unbind, which is how a repeated unbind is detected.
   */
  private ZonesPickerFragment target;

  public ZonesPickerFragment_ViewBinding(ZonesPickerFragment target,
      View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", NeatoToolbar.class);
    target.toolbarContainer = Utils.findRequiredViewAsType(source, R.id.toolbarContainer, "field 'toolbarContainer'", ViewGroup.class);
    target.listContainer = Utils.findRequiredViewAsType(source, R.id.listContainer, "field 'listContainer'", ViewGroup.class);
    // These two are plain View fields, so they are looked up without a type check.
    target.noMapView = Utils.findRequiredView(source, R.id.no_map_view, "field 'noMapView'");
    target.instructions = Utils.findRequiredViewAsType(source, R.id.instructions, "field 'instructions'", TextView.class);
    target.retryLoadImageButton = Utils.findRequiredViewAsType(source, R.id.retry_load_map_button, "field 'retryLoadImageButton'", Button.class);
    target.cannotLoadMapImage = Utils.findRequiredViewAsType(source, R.id.cannotLoadMapImage, "field 'cannotLoadMapImage'", RelativeLayout.class);
    target.floorPlansList = Utils.findRequiredViewAsType(source, R.id.floorPlansList, "field 'floorPlansList'", RecyclerView.class);
    target.zonesFabsContainer = Utils.findRequiredViewAsType(source, R.id.zonesFabsContainer, "field 'zonesFabsContainer'", ViewGroup.class);
    target.floorPlanBeingSavedView = Utils.findRequiredView(source, R.id.floorPlanBeingSavedView, "field 'floorPlanBeingSavedView'");
    target.zoneName = Utils.findRequiredViewAsType(source, R.id.zoneName, "field 'zoneName'", TextView.class);
    target.zoneNameContainer = Utils.findRequiredViewAsType(source, R.id.zoneNameContainer, "field 'zoneNameContainer'", ViewGroup.class);
    target.zoneColorCircle = Utils.findRequiredViewAsType(source, R.id.zoneColorCircle, "field 'zoneColorCircle'", ImageView.class);
    target.retryButton = Utils.findRequiredViewAsType(source, R.id.retry_button, "field 'retryButton'", Button.class);
    target.confirmButton = Utils.findRequiredViewAsType(source, R.id.confirmButton, "field 'confirmButton'", FloatingActionButton.class);
    target.setupZonesButton = Utils.findRequiredViewAsType(source, R.id.setupZonesButton, "field 'setupZonesButton'", Button.class);
  }

  @Override
  public void unbind() {
    ZonesPickerFragment target = this.target;
    // unbind may run only once for each binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields lets the views of a destroyed layout be collected while the fragment
    // itself lives on.
    target.toolbar = null;
    target.toolbarContainer = null;
    target.listContainer = null;
    target.noMapView = null;
    target.instructions = null;
    target.retryLoadImageButton = null;
    target.cannotLoadMapImage = null;
    target.floorPlansList = null;
    target.zonesFabsContainer = null;
    target.floorPlanBeingSavedView = null;
    target.zoneName = null;
    target.zoneNameContainer = null;
    target.zoneColorCircle = null;
    target.retryButton = null;
    target.confirmButton = null;
    target.setupZonesButton = null;
  }
}
