package com.jalnomex.android.app.robot.persistentmaps

import com.jalnomex.android.app.robot.model.Robot
import com.jalnomex.android.app.robot.persistentmaps.model.Boundary
import com.jalnomex.android.app.robot.persistentmaps.model.PersistentMap
import com.jalnomex.android.clients.beehive.BeehiveRepository
import com.jalnomex.android.clients.nucleo.NucleoRepository
import com.jalnomex.android.data.ApiResource
import org.json.JSONArray
import org.koin.java.KoinJavaComponent

/**
 * A robot's floor plans (from the account server) and their boundaries (from the robot), for the
 * floor plan screens' presenters. A failed call gives null or false.
 */
object FloorPlans {
    /**
     * Looked up from Koin on every use rather than kept, so the current binding is always used.
     */
    private val beehive get() = KoinJavaComponent.get(BeehiveRepository::class.java)
    private val nucleo get() = KoinJavaComponent.get(NucleoRepository::class.java)

    suspend fun list(robot: Robot): List<PersistentMap>? {
        val reply = beehive.getPersistentMaps(robot.serial)
        // Any non-success status gives null, so a failure differs from a plan-less robot's empty
        // list.
        if (reply.status != ApiResource.ResponseStatus.SUCCESS) return null
        // A successful reply without "maps" gives an empty list.
        val maps = reply.data.optJSONArray("maps") ?: JSONArray()
        return (0 until maps.length()).map { PersistentMap.fromJson(maps.getJSONObject(it)) }
    }

    suspend fun boundaries(robot: Robot, mapId: String): MutableList<Boundary>? {
        val state = nucleo.getMapBoundaries(robot, mapId)
        val list = state.data?.optJSONArray("boundaries")
        // A non-ok result and a reply without a "boundaries" array both count as failure.
        if (state.result != "ok" || list == null) return null
        // A mutable list, so the screens can edit it before saving.
        return (0 until list.length()).mapTo(ArrayList()) { Boundary.fromJson(list.getJSONObject(it)) }
    }

    suspend fun save(robot: Robot, mapId: String, boundaries: List<Boundary>): Boolean {
        val json = JSONArray()
        boundaries.forEach { json.put(it.toJson()) }
        return nucleo.setMapBoundaries(robot, mapId, json).result == "ok"
    }

    suspend fun rename(robot: Robot, mapId: String, name: String) =
        beehive.renamePersistentMap(robot.serial, mapId, name).status == ApiResource.ResponseStatus.SUCCESS

    suspend fun delete(robot: Robot, mapId: String) =
        beehive.deletePersistentMap(robot.serial, mapId).status == ApiResource.ResponseStatus.SUCCESS

    suspend fun cleanZones(robot: Robot, mapId: String, zoneIds: List<String>) =
        nucleo.startZoneCleaning(robot, mapId, zoneIds).result == "ok"

    /** A deep copy, e.g. of the boundaries as last saved. */
    fun copy(boundaries: List<Boundary>): MutableList<Boundary> =
        boundaries.mapTo(ArrayList()) { Boundary.fromJson(it.toJson()) }

    /**
     * True when two lists differ in what the robot keeps: the boundaries, their kind, names and
     * points (to a thousandth of the plan, in any order, as a zone comes back from its view).
     */
    fun differ(a: List<Boundary>, b: List<Boundary>): Boolean = signature(a) != signature(b)

    /**
     * Each point packs into one number, round(x*1000)*10000 + round(y*1000): (0.1234, 0.5678)
     * gives 123*10000 + 568 = 1230568. Coordinates in 0..1 round to at most 1000, so y never
     * reaches the x part; boundaries are sorted by id, so their order does not matter.
     */
    private fun signature(list: List<Boundary>) = list.map { b ->
        listOf(b.id, b.type, b.name, (b.points ?: emptyList()).map { Math.round(it.x * 1000) * 10000 + Math.round(it.y * 1000) }.sorted())
    }.sortedBy { it[0].toString() }
}
