/*
 * Lists the calls a screen with no-go lines and zones must answer. ZonesMapPresenterImpl reaches
 * it by casting its navigator's screen and skips every call when the cast fails. Edits flow the
 * other way through the presenter's callbacks, and the screen gets the resulting list back through
 * setBoundaries.
 */
package com.jalnomex.android.app.robot.persistentmaps.zones.mvp;

import android.graphics.PointF;

import com.jalnomex.android.app.robot.model.Robot;
import com.jalnomex.android.app.robot.persistentmaps.model.Boundary;
import com.jalnomex.android.app.robot.persistentmaps.model.PersistentMap;

import java.util.List;

/** The floor plan screen with no-go lines and zones, as its presenter drives it. */
public interface ZonesView {
    void openMenu();
    void onBackPressedDelegate();
    void finishScreen();
    void setTitle(String floorPlanName);
    void setInstructions(String message);
    void setFloorPlans(List<PersistentMap> floorPlans);
    void setSelectedFloorPlanId(String selectedFloorPlanId);
    void toggleFloorPlanList();
    void hideToolbarArrowAndBadge();
    void showToolbarArrowAndBadge();
    /**
     * Used both to show a newly chosen plan and to reload its image, and the robot passed may be
     * null.
     */
    void showMap(Robot robot, PersistentMap map);
    /**
     * Gets the presenter's working list itself after a load, delete, clear, save, discard or exit,
     * and the presenter goes on changing that list object.
     */
    void setBoundaries(List<Boundary> boundaries);
    void setSelectedNoGoLine(String selectedNoGoLineId);
    void setSelectedZone(String selectedZoneId);
    void onMapScaleChanged(float newScale, PointF newCenter);
    void showNoGoLinesMode();
    void showZonesMode();
    void enterEditMode();
    void showFloorPlanBeingSaved();
    void hideFloorPlanBeingSaved();
    void showLoadError();
    /**
     * zones is true when the map's last reported state has a name starting with ZONES.
     */
    void showNoMapView(boolean zones);
    void hideNoMapView();
    void showExplorationNotification();
    void hideExplorationNotification();
    void showAddFloorPlanButton();
    void hideAddFloorPlanButton();
    void showEditAction();
    void hideEditAction();
    void showSaveDialog();
    void showExitDialog();
    void showRenameDialog(String currentName);
    void showFloorPlanLimitDialog();
    void showMaxBoundariesDialog();
    void showBoundaryHelp();
    void showBoundaryHelpDialogPlaceholder();
    void showMapOptions();
    void showMapOptionsPlaceholder();
    /**
     * Every call from ZonesMapPresenterImpl passes null, after a failed list, rename, delete or
     * save.
     */
    void showError(String errorMessage);
}
