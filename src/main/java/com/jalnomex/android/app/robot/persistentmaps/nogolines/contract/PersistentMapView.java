/*
 * Lists the calls a no-go lines screen must answer. PersistentMapPresenter reaches the screen by
 * casting its navigator's screen, and when the cast fails it skips every call. The presenter
 * reports failures, loading and the state of its buttons through these calls and keeps no screen
 * state of its own.
 */
package com.jalnomex.android.app.robot.persistentmaps.nogolines.contract;

import com.jalnomex.android.app.robot.persistentmaps.model.Boundary;
import com.jalnomex.android.app.robot.persistentmaps.model.PersistentMap;

import java.util.List;

/** The no-go lines screen as its presenter drives it. */
public interface PersistentMapView {
    void navigateBack();
    void openMenu();
    void closeScreen();
    void setInstructions(String instruction);
    void setToolbarTitle(String title);
    void showFloorPlanSaving();
    void hideFloorPlanSaving();
    void disableEditing();
    void showCannotLoadBoundariesDialog();
    void setFloorPlans(List<PersistentMap> persistentMaps);
    void setSelectedMapId(String mapId);
    void toggleFloorPlansList();
    void hideFloorPlanSelector();
    void showFloorPlanSelector();
    void showFloorPlanLimitReachedDialog();
    void showSaveChangesDialog();
    void showBoundariesSavedDialog();
    void showMaxBoundariesExceededDialog();
    void showRenameDialog(String floorPlanName);
    void hideNoMapView();
    void showNoMapView();
    void showExplorationAvailable();
    void hideExplorationAvailable();
    void hideAddFloorPlanButton();
    void showAddFloorPlanButton();
    void hideEditAction();
    void showEditAction();
    void showLoading();
    void hideLoading();
    /**
     * Every call from PersistentMapPresenter passes null, after a failed list, rename, delete or
     * save.
     */
    void showMessage(String message);
    /**
     * Gets the presenter's working list itself after each load, edit, delete or restore, and the
     * presenter goes on changing that list object.
     */
    void setBoundaries(List<Boundary> boundaries);
    /** The map starts taking a new line. */
    void addBoundary();
    /** The map drops its selection (the selected line goes with the next setBoundaries). */
    void removeSelectedBoundary();
    void loadFloorPlanImage(PersistentMap persistentMap);
    void hideSaveButton();
    void showSaveButton();
    void hideResetButton();
    void showResetButton();
    void showLineFab();
    void hideDeleteBoundaryFab();
}
