/*
 * Attaches a ZonesMapFragment to the views of an inflated layout and later detaches it. The
 * constructor looks up each view by resource id in source and assigns it to the matching field of
 * target, so those fields are usable only after construction. unbind then sets every one of them
 * back to null and forgets target. One binding object serves one bind/unbind cycle, and a second
 * unbind call fails.
 */
package com.jalnomex.android.app.robot.persistentmaps.zones;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalnomex.android.R;
import com.jalnomex.android.views.NeatoToolbar;

public class ZonesMapFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields this binding fills; it is null once unbind has run, which is how a
   * repeated unbind is detected.
   */
  private ZonesMapFragment target;

  /**
   * source must be a root that contains every id listed below. A required lookup that finds no
   * view throws instead of leaving the field null, and so does a typed lookup that finds a view of
   * another type; the quoted text names the field in that error.
   */
  public ZonesMapFragment_ViewBinding(ZonesMapFragment target, View source) {
    this.target = target;

    // Typed lookups cast the found view to the given class, so fields declared as NeatoToolbar,
    // TextView, Button and so on receive exactly that type.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", NeatoToolbar.class);
    target.toolbarContainer = Utils.findRequiredViewAsType(source, R.id.toolbarContainer, "field 'toolbarContainer'", ViewGroup.class);
    target.listContainer = Utils.findRequiredViewAsType(source, R.id.listContainer, "field 'listContainer'", ViewGroup.class);
    // Untyped lookups like this one assign a plain View with no cast.
    target.noMapView = Utils.findRequiredView(source, R.id.no_map_view, "field 'noMapView'");
    target.educationalHeaderText = Utils.findRequiredViewAsType(source, R.id.educationalHeaderText, "field 'educationalHeaderText'", TextView.class);
    target.educationalTrailerText = Utils.findRequiredViewAsType(source, R.id.educationalTrailerText, "field 'educationalTrailerText'", TextView.class);
    target.educationalImageNoGoLines = Utils.findRequiredViewAsType(source, R.id.educationalImageNoGoLines, "field 'educationalImageNoGoLines'", ImageView.class);
    target.educationalImageZones = Utils.findRequiredViewAsType(source, R.id.educationalImageZones, "field 'educationalImageZones'", ImageView.class);
    target.floorPlanBeingSavedView = Utils.findRequiredView(source, R.id.floorPlanBeingSavedView, "field 'floorPlanBeingSavedView'");
    target.explorationAvailableNotificationBox = Utils.findRequiredViewAsType(source, R.id.notification_box, "field 'explorationAvailableNotificationBox'", LinearLayout.class);
    target.explorationAvailableNotificationBox2 = Utils.findRequiredViewAsType(source, R.id.notification_box_2, "field 'explorationAvailableNotificationBox2'", LinearLayout.class);
    target.addFloorPlanButton = Utils.findRequiredViewAsType(source, R.id.add_floor_plan_btn, "field 'addFloorPlanButton'", Button.class);
    target.editItemsContainer = Utils.findRequiredViewAsType(source, R.id.edit_items_container, "field 'editItemsContainer'", LinearLayout.class);
    target.editPlanDialog = Utils.findRequiredViewAsType(source, R.id.edit_plan_dialog, "field 'editPlanDialog'", LinearLayout.class);
    target.redrawItem = Utils.findRequiredViewAsType(source, R.id.redrew_item, "field 'redrawItem'", ViewGroup.class);
    target.renameItem = Utils.findRequiredViewAsType(source, R.id.rename_item, "field 'renameItem'", ViewGroup.class);
    target.replaceItem = Utils.findRequiredViewAsType(source, R.id.replace_item, "field 'replaceItem'", ViewGroup.class);
    target.deleteItem = Utils.findRequiredViewAsType(source, R.id.delete_item, "field 'deleteItem'", ViewGroup.class);
    target.instructions = Utils.findRequiredViewAsType(source, R.id.instructions, "field 'instructions'", TextView.class);
    target.retryButton = Utils.findRequiredViewAsType(source, R.id.retry_button, "field 'retryButton'", Button.class);
    target.retryLoadImageButton = Utils.findRequiredViewAsType(source, R.id.retry_load_map_button, "field 'retryLoadImageButton'", Button.class);
    target.cannotLoadMapImage = Utils.findRequiredViewAsType(source, R.id.cannotLoadMapImage, "field 'cannotLoadMapImage'", RelativeLayout.class);
    target.closeEditDialogButton = Utils.findRequiredView(source, R.id.closeEditDialogButton, "field 'closeEditDialogButton'");
    // Only the list view itself is bound here; this binding sets neither its layout manager nor
    // its adapter.
    target.floorPlansList = Utils.findRequiredViewAsType(source, R.id.floorPlansList, "field 'floorPlansList'", RecyclerView.class);
    target.noGoLinesSelector = Utils.findRequiredView(source, R.id.noGoLinesSelector, "field 'noGoLinesSelector'");
    target.zonesSelector = Utils.findRequiredView(source, R.id.zonesSelector, "field 'zonesSelector'");
    target.noGoLinesFabsContainer = Utils.findRequiredViewAsType(source, R.id.noGoLinesFabsContainer, "field 'noGoLinesFabsContainer'", ViewGroup.class);
    target.zonesFabsContainer = Utils.findRequiredViewAsType(source, R.id.zonesFabsContainer, "field 'zonesFabsContainer'", ViewGroup.class);
    target.zoneName = Utils.findRequiredViewAsType(source, R.id.zoneName, "field 'zoneName'", TextView.class);
    target.zoneNameContainer = Utils.findRequiredViewAsType(source, R.id.zoneNameContainer, "field 'zoneNameContainer'", ViewGroup.class);
    target.zoneColorCircle = Utils.findRequiredViewAsType(source, R.id.zoneColorCircle, "field 'zoneColorCircle'", ImageView.class);
  }

  /**
   * Releases the view references so the fragment no longer holds the views after they are torn
   * down; from then on the fragment sees null in every one of these fields.
   */
  @Override
  public void unbind() {
    ZonesMapFragment target = this.target;
    // The first call clears target, so calling unbind a second time throws IllegalStateException
    // instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so the guard above trips on any later call, while the
    // local copy still lets the fields below be reset.
    this.target = null;

    // Each field set in the constructor is reset here. A field added to one list must be added to
    // the other, or it keeps its view after unbind.
    target.toolbar = null;
    target.toolbarContainer = null;
    target.listContainer = null;
    target.noMapView = null;
    target.educationalHeaderText = null;
    target.educationalTrailerText = null;
    target.educationalImageNoGoLines = null;
    target.educationalImageZones = null;
    target.floorPlanBeingSavedView = null;
    target.explorationAvailableNotificationBox = null;
    target.explorationAvailableNotificationBox2 = null;
    target.addFloorPlanButton = null;
    target.editItemsContainer = null;
    target.editPlanDialog = null;
    target.redrawItem = null;
    target.renameItem = null;
    target.replaceItem = null;
    target.deleteItem = null;
    target.instructions = null;
    target.retryButton = null;
    target.retryLoadImageButton = null;
    target.cannotLoadMapImage = null;
    target.closeEditDialogButton = null;
    target.floorPlansList = null;
    target.noGoLinesSelector = null;
    target.zonesSelector = null;
    target.noGoLinesFabsContainer = null;
    target.zonesFabsContainer = null;
    target.zoneName = null;
    target.zoneNameContainer = null;
    target.zoneColorCircle = null;
  }
}
