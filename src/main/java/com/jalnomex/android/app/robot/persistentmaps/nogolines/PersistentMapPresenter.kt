/*
 * Drives the no-go lines screen from two lists. boundaries is the working list that the view's
 * edits change, and saved holds the lines last loaded from or saved to the robot.
 * FloorPlans.differ between the two decides whether save and reset are offered and whether leaving
 * must wait. setNavigator must come first: it supplies the view and robot that later calls read
 * and starts the chain loadMaps, show, loadBoundaries. Robot calls run in coroutines on the main
 * dispatcher and release cancels them. A held navigation source links canLeave to exitEditing or
 * cancelEditing.
 */
package com.jalnomex.android.app.robot.persistentmaps.nogolines

import com.jalnomex.android.NeatoApplication
import com.jalnomex.android.R
import com.jalnomex.android.app.robot.model.Robot
import com.jalnomex.android.app.robot.persistentmaps.FloorPlans
import com.jalnomex.android.app.robot.persistentmaps.model.Boundary
import com.jalnomex.android.app.robot.persistentmaps.model.PersistentMap
import com.jalnomex.android.app.robot.persistentmaps.nogolines.contract.PersistentMapPresenterContract
import com.jalnomex.android.app.robot.persistentmaps.nogolines.contract.PersistentMapView
import com.jalnomex.android.managers.session.SessionManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

/**
 * The no-go lines screen's logic: it loads the robot's floor plans, shows the chosen one with its
 * lines, keeps the lines drawn, moved and deleted since the last save, and saves them on the robot.
 * Leaving with unsaved lines asks to save them first, then goes where the user was going.
 */
class PersistentMapPresenter : PersistentMapPresenterContract {
    /**
     * Where a blocked leave came from; it is held in pending while the save-changes dialog is up,
     * so exitEditing can replay it, and NONE means nothing is held.
     */
    enum class NavigationSource { HAMBURGHER_MENU, BACK_BUTTON, NONE }

    /**
     * SupervisorJob keeps one failed launch from cancelling the others, and Dispatchers.Main puts
     * every launch on the same thread as the view callbacks that change these fields.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var navigator: PersistentMapNavigator? = null
    private var view: PersistentMapView? = null
    private var robot: Robot? = null
    /**
     * The plans from the last successful list; selectMap searches it, and a rename hands it back
     * to the view.
     */
    private var maps: List<PersistentMap> = emptyList()
    /**
     * The plan on screen, null before the first load and when the robot has no plans;
     * loadBoundaries compares it by identity.
     */
    private var map: PersistentMap? = null
    /**
     * The lines as last loaded or saved; restore rebuilds the working list from it, and changed
     * compares against it.
     */
    private var saved: List<Boundary> = emptyList()
    /**
     * Replaced as a whole by show, loadBoundaries and restore, and each replacement is followed by
     * setBoundaries so the view gets the new list.
     */
    private var boundaries: MutableList<Boundary> = ArrayList()
    /**
     * The line the map last selected, used only by its id; show clears it.
     */
    private var selected: Boundary? = null
    private var pending = NavigationSource.NONE

    override fun setNavigator(navigator: PersistentMapNavigator) {
        this.navigator = navigator
        // A screen that is not a PersistentMapView leaves view null, and every view call below is
        // then skipped through ?.
        view = navigator.screen() as? PersistentMapView
        robot = navigator.robot()
        // A null id makes loadMaps pick the first plan.
        loadMaps(null)
    }

    override fun release() {
        // cancelChildren, unlike cancel, leaves the scope able to launch again, and any loading
        // indicator left by a cancelled load is hidden here.
        scope.coroutineContext.cancelChildren()
        view?.hideLoading()
    }

    override fun canLeave(source: NavigationSource): Boolean {
        // Unchanged lines let the caller leave at once; otherwise the source is held and false
        // tells the caller to stay until the dialog is answered.
        if (!changed()) return true
        pending = source
        view?.showSaveChangesDialog()
        return false
    }

    override fun onTitleClicked() {
        // With no plans loaded there is no list to open.
        if (maps.isNotEmpty()) view?.toggleFloorPlansList()
    }

    override fun selectMap(mapId: String) {
        // An unknown id is ignored; a match is shown through show, which drops any unsaved lines
        // of the previous plan.
        maps.firstOrNull { it.id == mapId }?.let { show(it) }
    }

    /**
     * Retrying with the shown plan's id chooses that plan again if it is still listed.
     */
    override fun onRetryClicked() = loadMaps(map?.id)

    override fun onRetryLoadImageClicked() {
        view?.loadFloorPlanImage(map)
    }

    override fun reloadBoundaries() {
        map?.let { loadBoundaries(it) }
    }

    /** The notice of an explored map opens the screen that accepts it, as its push does. */
    override fun onExplorationAvailableClicked() {
        robot?.let { navigator?.openAcceptExploration(it) }
    }

    override fun refreshExploration() {
        val robot = robot ?: return
        if (SessionManager.INSTANCE.getExploration(robot.serial) != null) view?.showExplorationAvailable() else view?.hideExplorationAvailable()
    }

    /**
     * Adding a plan and redrawing one both open the exploration screen for this robot.
     */
    override fun onAddFloorPlanClicked() = explore()

    override fun redrawMap() = explore()

    override fun onRenameClicked() {
        view?.showRenameDialog(map?.name)
    }

    override fun renameMap(name: String) {
        val robot = robot ?: return
        val map = map ?: return
        // The rename is made on the robot first, and only on success is the PersistentMap changed
        // in place; maps holds that same object, so the list handed back shows the new name.
        scope.launch {
            if (FloorPlans.rename(robot, map.id, name)) {
                map.name = name
                view?.setToolbarTitle(name)
                view?.setFloorPlans(maps)
                navigator?.onMapChanged(map)
            } else {
                view?.showMessage(null)
            }
        }
    }

    override fun deleteMap() {
        val robot = robot ?: return
        val map = map ?: return
        // After a delete the plans are listed again with no id, so the first remaining plan is
        // shown, or the no-map state if none is left.
        scope.launch {
            if (FloorPlans.delete(robot, map.id)) {
                navigator?.onMapChanged(map)
                loadMaps(null)
            } else {
                view?.showMessage(null)
            }
        }
    }

    override fun onDrawLineClicked() {
        view?.addBoundary()
    }

    /** A line was drawn: the map leaves drawing and shows the plan's lines with it. */
    override fun addBoundary(boundary: Boundary) {
        boundaries.add(boundary)
        view?.disableEditing()
        view?.showEditAction()
        view?.showLineFab()
        view?.setBoundaries(boundaries)
    }

    override fun changeBoundary(boundary: Boundary) {
        // Only records the selection; a changed line reaches the list through updateBoundary.
        selected = boundary
    }

    override fun updateBoundary(boundary: Boundary) {
        // Lines are matched by id, so a replacement keeps its slot; an id not in the list changes
        // nothing, yet the view and buttons are still refreshed.
        val index = boundaries.indexOfFirst { it.id == boundary.id }
        if (index >= 0) boundaries[index] = boundary
        view?.setBoundaries(boundaries)
        refreshActions()
    }

    override fun selectBoundary(boundary: Boundary) {
        selected = boundary
    }

    override fun deselectBoundary(boundary: Boundary) {
        // Only a deselect of the selected line itself clears the selection, so a late deselect of
        // an earlier line cannot drop a newer one.
        if (selected?.id == boundary.id) selected = null
    }

    override fun deleteSelectedBoundary() {
        // Without a selection nothing happens; the view drops its selection before the list loses
        // the line and the shortened list is sent.
        val id = selected?.id ?: return
        view?.removeSelectedBoundary()
        boundaries.removeAll { it.id == id }
        view?.setBoundaries(boundaries)
        refreshActions()
    }

    /** Save and reset are offered while the lines differ from the saved ones. */
    override fun refreshActions() {
        if (changed()) {
            view?.showSaveButton()
            view?.showResetButton()
        } else {
            view?.hideSaveButton()
            view?.hideResetButton()
        }
    }

    // The delete button takes the draw button's place; the presenter keeps no state for it.
    override fun onDeleteBoundaryShown() {}

    override fun onDeleteBoundaryHidden() {}

    override fun onSaveClicked() {
        val robot = robot ?: return
        val map = map ?: return
        // The save, and saved on success, use the list returned here rather than boundaries
        // itself, which later edits keep changing.
        val lines = FloorPlans.copy(boundaries)
        view?.showFloorPlanSaving()
        scope.launch {
            val ok = FloorPlans.save(robot, map.id, lines)
            // The saving indicator is hidden on both outcomes before either is reported.
            view?.hideFloorPlanSaving()
            if (ok) {
                saved = lines
                refreshActions()
                view?.showBoundariesSavedDialog()
            } else {
                view?.showMessage(null)
            }
        }
    }

    override fun cancelEditing() {
        // Drops the unsaved lines and any held navigation, keeping the user on this screen.
        restore()
        pending = NavigationSource.NONE
    }

    /** Leaves editing: unsaved lines are dropped, and a navigation held for them goes on. */
    override fun exitEditing() {
        if (changed()) restore()
        // The source is read and cleared before it is replayed, so a held navigation runs at most
        // once.
        val source = pending
        pending = NavigationSource.NONE
        when (source) {
            NavigationSource.BACK_BUTTON -> view?.navigateBack()
            NavigationSource.HAMBURGHER_MENU -> view?.openMenu()
            NavigationSource.NONE -> {}
        }
    }

    /**
     * This one check drives the save and reset buttons, canLeave and exitEditing.
     */
    private fun changed() = FloorPlans.differ(boundaries, saved)

    private fun restore() {
        // The working list is rebuilt from saved through FloorPlans.copy, not aliased to it.
        boundaries = FloorPlans.copy(saved)
        view?.setBoundaries(boundaries)
        refreshActions()
    }

    private fun explore() {
        robot?.let { navigator?.openExploration(it) }
    }

    /** Loads the plans and shows the one with this id, else the first. */
    private fun loadMaps(mapId: String?) {
        // Without a robot nothing loads and no indicator is shown.
        val robot = robot ?: return
        view?.showLoading()
        scope.launch {
            val list = FloorPlans.list(robot)
            view?.hideLoading()
            // A failed list leaves maps and the shown plan as they were, so onRetryClicked can try
            // the same id again.
            if (list == null) {
                view?.showMessage(null)
                return@launch
            }
            maps = list
            view?.setFloorPlans(list)
            // With plans A and B, mapId "B" shows B; a null id or one no longer listed shows A;
            // with no plans first is null.
            val first = list.firstOrNull { it.id == mapId } ?: list.firstOrNull()
            if (first == null) {
                map = null
                view?.showNoMapView()
                view?.showAddFloorPlanButton()
                view?.hideFloorPlanSelector()
                // With no plans, editing is turned off and only adding a plan is offered.
                view?.disableEditing()
            } else {
                view?.hideNoMapView()
                view?.showFloorPlanSelector()
                show(first)
            }
        }
    }

    private fun show(map: PersistentMap) {
        this.map = map
        // Both lists are emptied before the new plan's lines load, so no line of the previous plan
        // can be edited or saved onto this one.
        selected = null
        boundaries = ArrayList()
        saved = emptyList()
        view?.setSelectedMapId(map.id)
        // A plan without a name shows the default name from resources, while its name stays null.
        view?.setToolbarTitle(map.name ?: text(R.string.floorplan_default_name_my_home))
        view?.loadFloorPlanImage(map)
        view?.setBoundaries(boundaries)
        loadBoundaries(map)
    }

    private fun loadBoundaries(map: PersistentMap) {
        val robot = robot ?: return
        scope.launch {
            val list = FloorPlans.boundaries(robot, map.id)
            // If another plan was shown while this load ran, map no longer is this object and the
            // result is dropped, so one plan's lines never land on another.
            if (map !== this@PersistentMapPresenter.map) return@launch
            if (list == null) {
                // On failure the lists stay empty as show left them, and reloadBoundaries can try
                // again.
                view?.showCannotLoadBoundariesDialog()
                return@launch
            }
            boundaries = list
            // The working list and saved start equal, so refreshActions hides save and reset.
            saved = FloorPlans.copy(list)
            view?.setBoundaries(boundaries)
            view?.showEditAction()
            view?.showLineFab()
            refreshActions()
        }
    }

    /**
     * Reads from the application context, so it needs no view.
     */
    private fun text(id: Int) = NeatoApplication.getAppContext().getString(id)
}
