/*
 * Keeps two lists: boundaries, the working list that the map's callbacks edit, and saved, the list
 * last loaded from or saved to the robot. Their difference drives handleNavigation,
 * shouldHideSaveFabs and exitEditing. setNavigator must run first: it supplies the view and robot
 * and starts the chain loadMaps, show, loadBoundaries. The class is its own factory, so create
 * returns this one instance and its state outlasts every create call. Robot calls run in
 * coroutines on the main dispatcher.
 */
package com.jalnomex.android.app.robot.persistentmaps.zones

import android.graphics.PointF
import com.jalnomex.android.NeatoApplication
import com.jalnomex.android.R
import com.jalnomex.android.app.robot.model.Robot
import com.jalnomex.android.app.robot.persistentmaps.FloorPlans
import com.jalnomex.android.app.robot.persistentmaps.model.Boundary
import com.jalnomex.android.app.robot.persistentmaps.model.PersistentMap
import com.jalnomex.android.app.robot.persistentmaps.zones.mvp.ZonesView
import com.jalnomex.android.app.robot.persistentmaps.zones.view.ZonesImageView
import com.jalnomex.android.base.PresenterFactory
import com.jalnomex.android.managers.session.SessionManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * The logic of the floor plan screen with no-go lines and zones, and its own factory: it loads the
 * robot's plans, shows the chosen one with its boundaries, keeps what is drawn, resized, renamed
 * and deleted since the last save, and saves it on the robot. Leaving with unsaved changes asks to
 * save them first, then goes where the user was going.
 */
class ZonesMapPresenterImpl : ZonesMapPresenter, PresenterFactory<ZonesMapPresenter> {
    /**
     * SupervisorJob keeps one failed launch from cancelling the rest, and Dispatchers.Main runs
     * launches on the thread of the view callbacks.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var navigator: ZonesMapNavigator? = null
    private var view: ZonesView? = null
    private var robot: Robot? = null
    private var maps: List<PersistentMap> = emptyList()
    /**
     * The plan on screen, null before loading and when the robot has no plans; loadBoundaries
     * compares it by identity.
     */
    private var map: PersistentMap? = null
    private var saved: List<Boundary> = emptyList()
    private var boundaries: MutableList<Boundary> = ArrayList()
    /**
     * Set by onZoneSelected and cleared by onZoneDeleted or show; deleteSelectedBoundary removes
     * what it holds.
     */
    private var selectedNoGoLine: Boundary? = null
    /**
     * The state the map last reported; only loadMaps reads it, and only when no plan exists.
     */
    private var viewState = ZonesImageView.ViewState.ZONES_VIEW
    /**
     * A navigation held while the exit dialog is up; exitEditing replays it and discardChanges
     * drops it.
     */
    private var pending = ZonesMapPresenter.NavigationAction.NONE

    /**
     * Every caller of the factory gets this same presenter.
     */
    override fun create(): ZonesMapPresenter = this

    override fun setNavigator(navigator: ZonesMapNavigator) {
        this.navigator = navigator
        // If the screen is not a ZonesView, view stays null and every view call is skipped.
        view = navigator.screen() as? ZonesView
        robot = navigator.robot()
        view?.showZonesMode()
        loadMaps(null)
    }

    override fun handleNavigation(action: ZonesMapPresenter.NavigationAction, viewState: ZonesImageView.ViewState): Boolean {
        // The viewState argument is not consulted; only unsaved changes decide.
        if (!changed()) return true
        pending = action
        view?.showExitDialog()
        return false
    }

    // The map keeps its own selection over a pause; onResume hands it back.
    override fun onViewPaused() {}

    override fun restoreSelectedNoGoLine(noGoLine: Boundary?) {
        // Only the id reaches the map, and null does nothing.
        noGoLine?.let { view?.setSelectedNoGoLine(it.id) }
    }

    /**
     * Back from the rename screen: the zone is selected again and the map, shown anew, takes the
     * name the rename screen left.
     */
    override fun restoreSelectedZone(zone: Boundary?) {
        val map = map ?: return
        zone ?: return
        view?.setSelectedZone(zone.id)
        view?.showMap(robot, map)
    }

    override fun onTitleClicked() {
        if (maps.isNotEmpty()) view?.toggleFloorPlanList()
    }

    override fun selectFloorPlan(floorPlanId: String) {
        // An unknown id is ignored; showing a plan drops any unsaved changes.
        maps.firstOrNull { it.id == floorPlanId }?.let { show(it) }
    }

    /**
     * Retrying with the shown plan's id chooses that plan again if it is still listed.
     */
    override fun onRetryClicked() = loadMaps(map?.id)

    override fun onRetryLoadImageClicked() {
        // The image is reloaded through showMap, and nothing happens when no plan is shown.
        map?.let { view?.showMap(robot, it) }
    }

    override fun reloadBoundaries() {
        map?.let { loadBoundaries(it) }
    }

    /** The notice of an explored map opens the screen that accepts it, as its push does. */
    override fun onExplorationNotificationClicked() {
        robot?.let { navigator?.openAcceptExploration(it) }
    }

    override fun refreshExploration() {
        val robot = robot ?: return
        if (SessionManager.INSTANCE.getExploration(robot.serial) != null) view?.showExplorationNotification() else view?.hideExplorationNotification()
    }

    /**
     * Adding a plan opens the exploration screen for this robot.
     */
    override fun onAddFloorPlanClicked() = explore()

    override fun onRenameClicked() {
        view?.showRenameDialog(map?.name)
    }

    override fun renameFloorPlan(name: String) {
        val robot = robot ?: return
        val map = map ?: return
        // The rename is made on the robot first; on success the PersistentMap is changed in place,
        // and since maps holds that object, the list handed back shows the new name.
        scope.launch {
            if (FloorPlans.rename(robot, map.id, name)) {
                map.name = name
                view?.setTitle(name)
                view?.setFloorPlans(maps)
                navigator?.onMapChanged(map)
            } else {
                view?.showError(null)
            }
        }
    }

    override fun deleteMap() {
        val robot = robot ?: return
        val map = map ?: return
        // After a delete the plans are listed again with no id, so the first remaining plan, or
        // the no-map view, is shown.
        scope.launch {
            if (FloorPlans.delete(robot, map.id)) {
                navigator?.onMapChanged(map)
                loadMaps(null)
            } else {
                view?.showError(null)
            }
        }
    }

    override fun onNoGoLinesSelected() {
        view?.showNoGoLinesMode()
    }

    override fun onZonesSelected() {
        view?.showZonesMode()
    }

    // The map keeps its own zoom and centre.
    override fun onScaleChanged(scale: Float) {}

    override fun onCenterChanged(center: PointF?) {}

    override fun onViewStateChanged(viewState: ZonesImageView.ViewState) {
        // Kept only for loadMaps's choice of no-map view.
        this.viewState = viewState
    }

    /** Save and reset are offered while the boundaries differ from the saved ones. */
    override fun shouldHideSaveFabs() = !changed()

    override fun onMapReset() {}

    override fun onAddNoGoLineClicked() {}

    override fun onAddZoneClicked() {}

    override fun onZoneAdded(boundary: Boundary) {
        // Removing entries with the same id first makes a repeated report replace the zone rather
        // than add a second one, and the zone then sits last in the list.
        boundaries.removeAll { it.id == boundary.id }
        boundaries.add(boundary)
    }

    override fun onZoneEdited(boundary: Boundary) = replace(boundary)

    override fun onZoneSelected(boundary: Boundary) {
        // The selected zone is held where deleteSelectedBoundary will look for it.
        selectedNoGoLine = boundary
    }

    override fun onZoneDeleted(boundary: Boundary) {
        // Clears the selection only if it is this boundary; the list is not changed.
        if (selectedNoGoLine?.id == boundary.id) selectedNoGoLine = null
    }

    override fun onZoneRemoved(boundary: Boundary) {
        boundaries.removeAll { it.id == boundary.id }
    }

    override fun onZoneRenamed(zone: Boundary) = replace(zone)

    override fun onZoneNameClicked(zone: Boundary?) {
        // A null zone opens nothing.
        zone?.let { navigator?.openZoneRename(it) }
    }

    override fun deleteZone(zone: Boundary?) {
        // Removes by id as onZoneRemoved does; null does nothing.
        zone?.let { onZoneRemoved(it) }
    }

    override fun deleteSelectedBoundary() {
        // Without a selection nothing happens; the selection is cleared, the boundary removed by
        // id and the shortened list sent.
        val id = selectedNoGoLine?.id ?: return
        selectedNoGoLine = null
        boundaries.removeAll { it.id == id }
        view?.setBoundaries(boundaries)
    }

    override fun clearAllBoundaries() {
        // saved is untouched, so the emptied list counts as unsaved until it is saved or
        // discarded.
        boundaries.clear()
        view?.setBoundaries(boundaries)
    }

    override fun saveChanges() {
        val robot = robot ?: return
        val map = map ?: return
        // The save, and saved on success, use the list returned here rather than boundaries, which
        // later edits keep changing.
        val copy = FloorPlans.copy(boundaries)
        view?.showFloorPlanBeingSaved()
        scope.launch {
            val ok = FloorPlans.save(robot, map.id, copy)
            // The saving indicator is hidden on both outcomes before either is reported.
            view?.hideFloorPlanBeingSaved()
            if (ok) {
                saved = copy
                view?.setBoundaries(boundaries)
                view?.showSaveDialog()
            } else {
                view?.showError(null)
            }
        }
    }

    override fun discardChanges() {
        // The user stays; the held action is dropped along with the changes.
        boundaries = FloorPlans.copy(saved)
        pending = ZonesMapPresenter.NavigationAction.NONE
        view?.setBoundaries(boundaries)
    }

    /** Leaves editing: unsaved changes are dropped, and a navigation held for them goes on. */
    override fun exitEditing() {
        // Unsaved changes are dropped before the held action runs.
        if (changed()) {
            boundaries = FloorPlans.copy(saved)
            view?.setBoundaries(boundaries)
        }
        val action = pending
        // Cleared before the replay, so a held action runs at most once.
        pending = ZonesMapPresenter.NavigationAction.NONE
        when (action) {
            ZonesMapPresenter.NavigationAction.BACK_BUTTON -> view?.onBackPressedDelegate()
            ZonesMapPresenter.NavigationAction.HAMBURGHER_MENU -> view?.openMenu()
            ZonesMapPresenter.NavigationAction.NONE -> {}
        }
    }

    private fun replace(boundary: Boundary) {
        val index = boundaries.indexOfFirst { it.id == boundary.id }
        // For ids [a, b], replacing b keeps the order [a, b]; an unknown c is appended, giving [a,
        // b, c].
        if (index >= 0) boundaries[index] = boundary else boundaries.add(boundary)
    }

    /**
     * FloorPlans.differ between the working and saved lists.
     */
    private fun changed() = FloorPlans.differ(boundaries, saved)

    private fun explore() {
        robot?.let { navigator?.openExploration(it) }
    }

    /** Loads the plans and shows the one with this id, else the first. */
    private fun loadMaps(mapId: String?) {
        val robot = robot ?: return
        scope.launch {
            val list = FloorPlans.list(robot)
            // A failed list leaves maps and the shown plan unchanged, so a retry can choose the
            // same id.
            if (list == null) {
                view?.showError(null)
                return@launch
            }
            maps = list
            view?.setFloorPlans(list)
            // With plans A and B, mapId "B" shows B; a null id or one no longer listed shows A;
            // with no plans first is null.
            val first = list.firstOrNull { it.id == mapId } ?: list.firstOrNull()
            if (first == null) {
                map = null
                // The flag is true when the map's last reported state has a name starting with
                // ZONES; before any report viewState is ZONES_VIEW, so it is true.
                view?.showNoMapView(viewState.name.startsWith("ZONES"))
                view?.showAddFloorPlanButton()
                view?.hideToolbarArrowAndBadge()
                view?.hideEditAction()
            } else {
                view?.hideNoMapView()
                view?.showToolbarArrowAndBadge()
                view?.showEditAction()
                show(first)
            }
            // Reached only after a successful list, whether or not a plan exists.
            refreshExploration()
        }
    }

    private fun show(map: PersistentMap) {
        this.map = map
        // Both lists are emptied before the new plan's boundaries load, so nothing from the
        // previous plan can be saved onto this one.
        selectedNoGoLine = null
        boundaries = ArrayList()
        saved = emptyList()
        view?.setSelectedFloorPlanId(map.id)
        // A plan without a name shows the default name from resources, while its name stays null.
        view?.setTitle(map.name ?: NeatoApplication.getAppContext().getString(R.string.floorplan_default_name_my_home))
        view?.showMap(robot, map)
        loadBoundaries(map)
    }

    private fun loadBoundaries(map: PersistentMap) {
        val robot = robot ?: return
        scope.launch {
            val list = FloorPlans.boundaries(robot, map.id)
            // If another plan was shown while this load ran, the result is dropped, so one plan's
            // boundaries never land on another.
            if (map !== this@ZonesMapPresenterImpl.map) return@launch
            if (list == null) {
                // On failure the lists stay empty as show left them, and reloadBoundaries can try
                // again.
                view?.showLoadError()
                return@launch
            }
            boundaries = list
            // The working list and saved start equal, so shouldHideSaveFabs is true until an edit.
            saved = FloorPlans.copy(list)
            view?.setBoundaries(boundaries)
        }
    }
}
