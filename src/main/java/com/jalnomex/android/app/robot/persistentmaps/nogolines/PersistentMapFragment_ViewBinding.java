/*
 * Wires a PersistentMapFragment to the views of its inflated layout, and later releases them,
 * through ButterKnife's Unbinder contract. The constructor looks up each view id in the given
 * source view and writes it into the matching fragment field, so the fragment's view fields are
 * usable once it returns. unbind clears those same fields so the fragment stops holding the view
 * tree. The constructor must run first, and unbind may run only once.
 */
package com.jalnomex.android.app.robot.persistentmaps.nogolines;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalnomex.android.R;
import com.jalnomex.android.views.NeatoToolbar;

public class PersistentMapFragment_ViewBinding implements Unbinder {
    /**
     * Held only between construction and unbind; a null value afterwards marks the bindings as
     * cleared.
     */
    private PersistentMapFragment target;

    public PersistentMapFragment_ViewBinding(PersistentMapFragment target, View source) {
        this.target = target;

        // Each required lookup fails with an exception whose message uses the quoted field
        // description if the id is missing from source. The AsType variants also check the view's
        // class, so a layout change that drops or retypes a view fails here rather than as a later
        // null or cast error.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", NeatoToolbar.class);
        target.toolbarContainer = Utils.findRequiredViewAsType(source, R.id.toolbarContainer, "field 'toolbarContainer'", ViewGroup.class);
        // noMapView, floorPlanBeingSavedView and closeEditDialogButton are bound as plain View,
        // with no type check.
        target.noMapView = Utils.findRequiredView(source, R.id.no_map_view, "field 'noMapView'");
        target.floorPlanBeingSavedView = Utils.findRequiredView(source, R.id.floorPlanBeingSavedView, "field 'floorPlanBeingSavedView'");
        target.explorationAvailableNotificationBox = Utils.findRequiredViewAsType(source, R.id.notification_box, "field 'explorationAvailableNotificationBox'", LinearLayout.class);
        target.explorationAvailableNotificationBox2 = Utils.findRequiredViewAsType(source, R.id.notification_box_2, "field 'explorationAvailableNotificationBox2'", LinearLayout.class);
        target.addFloorPlanButton = Utils.findRequiredViewAsType(source, R.id.add_floor_plan_btn, "field 'addFloorPlanButton'", Button.class);
        target.editItemsContainer = Utils.findRequiredViewAsType(source, R.id.edit_items_container, "field 'editItemsContainer'", LinearLayout.class);
        target.editPlanDialog = Utils.findRequiredViewAsType(source, R.id.edit_plan_dialog, "field 'editPlanDialog'", LinearLayout.class);
        // The redrawItem field is bound to the id spelled redrew_item, which must match the layout
        // resource exactly as written.
        target.redrawItem = Utils.findRequiredViewAsType(source, R.id.redrew_item, "field 'redrawItem'", ViewGroup.class);
        target.renameItem = Utils.findRequiredViewAsType(source, R.id.rename_item, "field 'renameItem'", ViewGroup.class);
        target.replaceItem = Utils.findRequiredViewAsType(source, R.id.replace_item, "field 'replaceItem'", ViewGroup.class);
        target.deleteItem = Utils.findRequiredViewAsType(source, R.id.delete_item, "field 'deleteItem'", ViewGroup.class);
        target.instructions = Utils.findRequiredViewAsType(source, R.id.instructions, "field 'instructions'", TextView.class);
        target.retryButton = Utils.findRequiredViewAsType(source, R.id.retry_button, "field 'retryButton'", Button.class);
        target.retryLoadImageButton = Utils.findRequiredViewAsType(source, R.id.retry_load_map_button, "field 'retryLoadImageButton'", Button.class);
        target.cannotLoadMapImage = Utils.findRequiredViewAsType(source, R.id.cannotLoadMapImage, "field 'cannotLoadMapImage'", RelativeLayout.class);
        target.closeEditDialogButton = Utils.findRequiredView(source, R.id.closeEditDialogButton, "field 'closeEditDialogButton'");
        target.floorPlansList = Utils.findRequiredViewAsType(source, R.id.floorPlansList, "field 'floorPlansList'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        // Copying to a local and then nulling the field makes a second unbind call reach the guard
        // and throw, instead of clearing the fields again.
        PersistentMapFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Every field set in the constructor is cleared here. A field added there must also be
        // nulled here, or the fragment keeps a reference to a released view.
        target.toolbar = null;
        target.toolbarContainer = null;
        target.noMapView = null;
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
    }
}
