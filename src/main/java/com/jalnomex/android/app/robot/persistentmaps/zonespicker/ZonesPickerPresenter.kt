/*
 * Runs the zone picker screen. setRouter takes the robot, first plan, earlier zone ids and
 * scheduling flag from the host's arguments, and must come before resume, because each load
 * returns at once when there is no robot. resume loads the plan list, then one plan's image and
 * boundaries, on a main-thread scope that shows progress and treats a null result as a failure.
 * The picked map is filled by taps and by the earlier ids, and it drives the zone name and confirm
 * button. saveZones either writes the picks to preferences or starts cleaning.
 */
package com.jalnomex.android.app.robot.persistentmaps.zonespicker

import android.graphics.Color
import android.graphics.PointF
import com.jalnomex.android.NeatoApplication
import com.jalnomex.android.R
import com.jalnomex.android.app.robot.model.Robot
import com.jalnomex.android.app.robot.persistentmaps.FloorPlans
import com.jalnomex.android.app.robot.persistentmaps.model.Boundary
import com.jalnomex.android.app.robot.persistentmaps.model.PersistentMap
import com.jalnomex.android.app.robot.persistentmaps.zonespicker.contract.ZonesPickerPresenterContract
import com.jalnomex.android.app.robot.persistentmaps.zonespicker.contract.ZonesPickerView
import com.jalnomex.android.app.robot.persistentmaps.zonespicker.view.ZonesPickerImageView
import com.jalnomex.android.helpers.preferences.PreferenceStore
import com.jalnomex.android.utils.AppLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * The zone picker's logic: it shows a floor plan of the robot with its zones, the ones picked
 * before already picked, and keeps the zones picked in the order they were picked. For a schedule
 * the picked zones are handed back through the preferences SCHEDULE_ZONE_IDS_SELECTED and
 * SCHEDULE_ZONE_NAMES_SELECTED (comma-joined) and SCHEDULE_MAP_ID_SELECTED; otherwise the robot
 * starts cleaning them.
 */
class ZonesPickerPresenter : ZonesPickerPresenterContract {
    /**
     * With a SupervisorJob a failed coroutine does not cancel the others, and the Main dispatcher
     * keeps view calls after each suspension on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var router: ZonesPickerRouter? = null
    private var view: ZonesPickerView? = null
    private var robot: Robot? = null
    private var scheduling = false
    private var zoneIds: List<String> = emptyList()
    private var maps: List<PersistentMap> = emptyList()
    private var map: PersistentMap? = null
    /**
     * Insertion order makes the last entry the latest pick: picking A, B, then A again leaves the
     * order A, B, so B's name shows.
     */
    private val picked = LinkedHashMap<String, Boundary>()
    /**
     * Set on the first resume so that later resumes keep the loaded plan and picks.
     */
    private var loaded = false

    override fun setRouter(router: ZonesPickerRouter) {
        this.router = router
        // If the host's screen is not a ZonesPickerView, view stays null and every view call is
        // skipped.
        view = router.screen() as? ZonesPickerView
        val arguments = router.arguments()
        robot = router.robot()
        map = arguments.getParcelable("MAP")
        zoneIds = arguments.getStringArrayList("SCHEDULE_ZONE_IDS") ?: emptyList()
        scheduling = arguments.getBoolean("IS_SCHEDULING_SELECTION", false)
    }

    override fun resume() {
        if (loaded) return
        loaded = true
        load()
    }

    override fun onTitleClick() {
        if (maps.size > 1) view?.toggleFloorPlanList()
    }

    override fun selectMap(mapId: String) {
        // An unknown id is ignored, and the earlier ids are dropped so they are not marked on the
        // plan switched to.
        val chosen = maps.firstOrNull { it.id == mapId } ?: return
        zoneIds = emptyList()
        show(chosen)
    }

    override fun retry() = load()

    override fun retryLoad() {
        val map = map
        // Reloads everything when no plan or plan list is held, otherwise only the current plan's
        // boundaries.
        if (map == null || maps.isEmpty()) load() else loadZones(map)
    }

    override fun retryLoadImage() {
        map?.let { view?.showMap(robot, it) }
    }

    // The map keeps its own zoom and centre.
    override fun updateZoom(scale: Float) {}

    override fun updateCenter(center: PointF?) {}

    override fun onMapReset() {}

    override fun addBoundary(zone: Boundary) {
        picked[zone.id] = zone
        showPicked()
    }

    override fun removeBoundary(zone: Boundary) {
        picked.remove(zone.id)
        showPicked()
    }

    override fun saveZones(zones: List<ZonesPickerImageView.Zone>) {
        val robot = robot ?: return
        val map = map ?: return
        // Keeps the pick order but only the zones the map still marks selected: picked A, B, C
        // with C and A selected gives A, C.
        val selected = zones.filter { it.selected }.map { it.zoneId }.toSet()
        val chosen = picked.values.filter { it.id in selected }
        val ids = chosen.map { it.id }
        // Preferences are written even with no picks, as empty strings, and a zone without a name
        // leaves an empty field.
        if (scheduling) {
            val context = NeatoApplication.getAppContext()
            PreferenceStore.putString(context, "SCHEDULE_ZONE_IDS_SELECTED", ids.joinToString(","))
            PreferenceStore.putString(context, "SCHEDULE_ZONE_NAMES_SELECTED", chosen.joinToString(",") { it.name ?: "" })
            PreferenceStore.putString(context, "SCHEDULE_MAP_ID_SELECTED", map.id)
        } else if (ids.isNotEmpty()) {
            // The screen closes at once; the command goes on without it.
            scope.launch {
                // A failed start is only logged.
                if (!FloorPlans.cleanZones(robot, map.id, ids)) AppLogger.warn("ZonesPickerPresenter", "The robot did not start the zones")
            }
        }
    }

    override fun editZones() {
        view?.navigateToHome()
    }

    private fun showPicked() {
        val last = picked.values.lastOrNull()
        if (last == null) {
            view?.hideZoneName()
            view?.hideConfirmButton()
        } else {
            // Color.parseColor throws on a color string it cannot read.
            view?.showZoneName(last.name, Color.parseColor(last.color))
            view?.showConfirmButton()
        }
    }

    private fun load() {
        val robot = robot ?: return
        view?.showProgress()
        scope.launch {
            val list = FloorPlans.list(robot)
            if (list == null) {
                view?.hideProgress()
                view?.onMapLoadFailed()
                return@launch
            }
            maps = list
            view?.setFloorPlans(list)
            // Prefers the plan with the held map's id, which on the first load is the MAP
            // argument, and otherwise takes the list's first plan.
            val first = list.firstOrNull { it.id == map?.id } ?: list.firstOrNull()
            if (first == null) {
                view?.hideProgress()
                view?.hideBackArrow()
                view?.showNoMapView()
                view?.showSetupZonesButton()
                return@launch
            }
            view?.hideNoMapView()
            if (list.size > 1) view?.showBackArrow() else view?.hideBackArrow()
            show(first)
        }
    }

    private fun show(map: PersistentMap) {
        this.map = map
        // The previous plan's picks are cleared before this plan's boundaries arrive.
        picked.clear()
        showPicked()
        view?.setSelectedMapId(map.id)
        view?.setTitle(map.name ?: NeatoApplication.getAppContext().getString(R.string.floorplan_default_name_my_home))
        view?.showMap(robot, map)
        loadZones(map)
    }

    /** The plan's boundaries, the zones picked before marked picked. */
    private fun loadZones(map: PersistentMap) {
        val robot = robot ?: return
        view?.showProgress()
        scope.launch {
            val list = FloorPlans.boundaries(robot, map.id)
            view?.hideProgress()
            // Progress is hidden either way, but a result for a plan the user has since switched
            // away from is dropped; show sets map before loadZones so this identity check holds.
            if (map !== this@ZonesPickerPresenter.map) return@launch
            if (list == null) {
                view?.onMapLoadFailed()
                return@launch
            }
            // Only polygon boundaries count as zones to pick, though the view receives all of
            // them.
            val zones = list.filter { it.type == "polygon" }
            // The earlier ids set the pick order, and ids with no matching polygon are skipped.
            zoneIds.mapNotNull { id -> zones.firstOrNull { it.id == id } }.forEach {
                it.isSelected = true
                picked[it.id] = it
            }
            view?.setBoundaries(list)
            showPicked()
            if (zones.isEmpty()) {
                view?.showSetupZonesButton()
                view?.showNoZonesWarning()
            } else {
                view?.hideSetupZonesButton()
            }
        }
    }
}
