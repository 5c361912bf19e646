package com.jalnomex.android.app.robot.persistentmaps.zones.mvp;

import android.graphics.PointF;

import com.jalnomex.android.app.robot.persistentmaps.model.Boundary;
import com.jalnomex.android.app.robot.persistentmaps.zones.ZonesMapNavigator;
import com.jalnomex.android.app.robot.persistentmaps.zones.ZonesMapPresenter;
import com.jalnomex.android.app.robot.persistentmaps.zones.view.ZonesImageView;

/** What the floor plan screen with no-go lines and zones tells its presenter. */
public interface ZonesPresenter {
    /** The presenter starts with the screen the navigator's host shows. */
    void setNavigator(ZonesMapNavigator navigator);
    /** False when unsaved changes keep the screen; the presenter then asks to save them. */
    boolean handleNavigation(ZonesMapPresenter.NavigationAction action, ZonesImageView.ViewState viewState);
    void onViewPaused();
    void restoreSelectedNoGoLine(Boundary noGoLine);
    /**
     * Called back from the rename screen; does nothing without a plan or a zone.
     */
    void restoreSelectedZone(Boundary zone);
    void onTitleClicked();
    void selectFloorPlan(String floorPlanId);
    void onRetryClicked();
    void onRetryLoadImageClicked();
    /**
     * Loads the shown plan's boundaries again; does nothing with no plan.
     */
    void reloadBoundaries();
    void onExplorationNotificationClicked();
    /** Shows the notice while an explored map waits for the robot to take it, else hides it. */
    void refreshExploration();
    void onAddFloorPlanClicked();
    void onRenameClicked();
    void renameFloorPlan(String name);
    void deleteMap();
    void onNoGoLinesSelected();
    void onZonesSelected();
    void onScaleChanged(float scale);
    void onCenterChanged(PointF center);
    void onViewStateChanged(ZonesImageView.ViewState viewState);
    /**
     * True while nothing differs from the saved boundaries.
     */
    boolean shouldHideSaveFabs();
    void onMapReset();
    void onAddNoGoLineClicked();
    void onAddZoneClicked();
    void onZoneAdded(Boundary boundary);
    void onZoneEdited(Boundary boundary);
    void onZoneSelected(Boundary boundary);
    void onZoneDeleted(Boundary boundary);
    void onZoneRemoved(Boundary boundary);
    void onZoneRenamed(Boundary zone);
    void onZoneNameClicked(Boundary zone);
    void deleteZone(Boundary zone);
    void deleteSelectedBoundary();
    /**
     * Empties the plan's boundaries until they are saved or discarded.
     */
    void clearAllBoundaries();
    void saveChanges();
    /**
     * Drops unsaved changes and stays: a navigation held by handleNavigation is forgotten.
     */
    void discardChanges();
    /**
     * Drops unsaved changes, then carries out the navigation handleNavigation held, if any.
     */
    void exitEditing();
}
