package com.jalnomex.android.app.robot.persistentmaps.nogolines.contract;

import com.jalnomex.android.app.robot.persistentmaps.model.Boundary;
import com.jalnomex.android.app.robot.persistentmaps.nogolines.PersistentMapNavigator;
import com.jalnomex.android.app.robot.persistentmaps.nogolines.PersistentMapPresenter;

/** What the no-go lines screen tells its presenter. */
public interface PersistentMapPresenterContract {
    /** The presenter starts with the screen the navigator's host shows. */
    void setNavigator(PersistentMapNavigator navigator);
    /**
     * Stops loads and saves in flight; setNavigator can start the presenter again.
     */
    void release();
    /** False when unsaved lines keep the screen; the presenter then asks to save them. */
    boolean canLeave(PersistentMapPresenter.NavigationSource source);
    void onTitleClicked();
    void selectMap(String mapId);
    void onRetryClicked();
    void onRetryLoadImageClicked();
    /**
     * Loads the shown plan's lines again; does nothing with no plan.
     */
    void reloadBoundaries();
    void onExplorationAvailableClicked();
    /** Shows the notice while an explored map waits for the robot to take it, else hides it. */
    void refreshExploration();
    void onAddFloorPlanClicked();
    void redrawMap();
    void onRenameClicked();
    void renameMap(String name);
    void deleteMap();
    void onDrawLineClicked();
    void addBoundary(Boundary boundary);
    void changeBoundary(Boundary boundary);
    void updateBoundary(Boundary boundary);
    void selectBoundary(Boundary boundary);
    void deselectBoundary(Boundary boundary);
    void deleteSelectedBoundary();
    /**
     * Save and reset are shown while the lines differ from the saved ones, and hidden otherwise.
     */
    void refreshActions();
    void onDeleteBoundaryShown();
    void onDeleteBoundaryHidden();
    void onSaveClicked();
    /**
     * Drops unsaved lines and stays: a navigation held by canLeave is forgotten.
     */
    void cancelEditing();
    /**
     * Drops unsaved lines, then carries out the navigation canLeave held, if any.
     */
    void exitEditing();
}
