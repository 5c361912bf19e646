/*
 * Everything the presenter asks of the zone picker screen: navigation, title, plan list, map and
 * boundaries, the picked zone's name, buttons, warnings and progress.
 */
package com.jalnomex.android.app.robot.persistentmaps.zonespicker.contract;

import android.graphics.PointF;

import com.jalnomex.android.app.robot.model.Robot;
import com.jalnomex.android.app.robot.persistentmaps.model.Boundary;
import com.jalnomex.android.app.robot.persistentmaps.model.PersistentMap;

import java.util.List;

/** The zone picker as its presenter drives it. */
public interface ZonesPickerView {
    void goBack();
    void navigateToHome();
    void setTitle(String title);
    void setInstructions(String instructionsText);
    void setFloorPlans(List<PersistentMap> maps);
    void setSelectedMapId(String id);
    void toggleFloorPlanList();
    void showBackArrow();
    void hideBackArrow();
    /**
     * The presenter may pass a null robot here.
     */
    void showMap(Robot robot, PersistentMap selectedMap);
    void setBoundaries(List<Boundary> boundaries);
    void onViewStateChanged(float scale, PointF center);
    /**
     * color arrives as an int that the presenter has already parsed from the zone's color string.
     */
    void showZoneName(String name, int color);
    void hideZoneName();
    void showConfirmButton();
    void hideConfirmButton();
    void showSetupZonesButton();
    void hideSetupZonesButton();
    void hideZonesFabs();
    void showNoZonesWarning();
    /**
     * The presenter calls this when either the plan list or a plan's boundaries fail to load.
     */
    void onMapLoadFailed();
    void showFloorPlanBeingSaved();
    void hideFloorPlanBeingSaved();
    void showNoMapView();
    void hideNoMapView();
    void showProgress();
    void hideProgress();
    void showError(String error);
}
