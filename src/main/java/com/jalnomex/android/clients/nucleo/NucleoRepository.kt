package com.jalnomex.android.clients.nucleo

import com.jalnomex.android.app.robot.model.CleaningMode
import com.jalnomex.android.app.robot.model.Robot
import com.jalnomex.android.app.robot.model.RobotState
import com.jalnomex.android.errors.ApiErrors
import com.jalnomex.android.helpers.http.RobotUrlBuilder
import com.jalnomex.android.network.http.HttpClient
import com.jalnomex.android.robotservices.cleaning.CleaningParams
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Client of the robot-control server. Each command is POSTed to the robot's URL as
 * {"command": "...", "params": {...}}, signed with the robot's secret key; the reply is the robot's
 * state after the command, with result "ok" or the reason it was refused.
 */
class NucleoRepository {

    suspend fun getRobotState(robot: Robot) = send(robot, "getRobotState")

    suspend fun startCleaning(robot: Robot, params: CleaningParams) = send(robot, "startCleaning", JSONObject().apply {
        params.category?.let { put("category", it.name) }
        // The mode goes by its number; category, navigation and modifier go by their enum names.
        params.mode?.let { put("mode", it.value) }
        params.navigation?.let { put("navigation", it.name) }
        params.modifier?.let { put("modifier", it.name) }
        // Only the parameters that are set are sent; unset ones are left out rather than sent as
        // null.
        params.level?.let { put("level", it) }
        params.name?.let { put("name", it) }
        params.tags?.let { put("tags", JSONArray(it)) }
    })

    suspend fun pauseCleaning(robot: Robot) = send(robot, "pauseCleaning")

    suspend fun resumeCleaning(robot: Robot) = send(robot, "resumeCleaning")

    suspend fun stopCleaning(robot: Robot) = send(robot, "stopCleaning")

    suspend fun sendToBase(robot: Robot) = send(robot, "sendToBase")

    suspend fun findMe(robot: Robot) = send(robot, "findMe")

    /**
     * The status becomes ApiErrors' outcome (2xx OK, 0 or below NETWORK_ERROR, anything else
     * SERVER_ERROR) and goes to loadData with the body.
     */
    private suspend fun send(robot: Robot, command: String, params: JSONObject? = null): RobotState =
        withContext(Dispatchers.IO) {
            val body = JSONObject().put("command", command)
            // Commands without parameters send no "params" key.
            if (params != null) body.put("params", params)
            // Signed with the robot's serial and secret key, at the URL built from the robot.
            val response = HttpClient().request("POST", RobotUrlBuilder.buildUrl(robot), robot.serial, body.toString(), robot.secret_key)
            // Each reply gives a new RobotState for the robot's serial.
            RobotState(robot.serial).apply { loadData(ApiErrors.convertHttpCode(response.statusCode), response.body) }
        }

    /** The robot's finished cleanings, oldest first: data {"cleanings": [{"id", "start" (epoch ms), "duration" (s), "area" (m²), "mode", "charging" (s)}]}. */
    suspend fun getCleaningHistory(robot: Robot) = send(robot, "getCleaningHistory")

    /** A cleaning's map, the newest one when id is null: data {"id", "start", "image": base64 PNG}. */
    suspend fun getCleaningMap(robot: Robot, id: String?) = send(robot, "getCleaningMap", id?.let { JSONObject().put("id", it) })

    suspend fun startExploration(robot: Robot) = send(robot, "startExploration")

    suspend fun startMapCleaning(robot: Robot) = send(robot, "startMapCleaning")

    suspend fun cleanWithoutFloorPlan(robot: Robot) = send(robot, "cleanWithoutFloorPlan")

    /** The floor plan's no-go lines and zones, in the reply's data: {"mapId", "boundaries": [...]}. */
    suspend fun getMapBoundaries(robot: Robot, mapId: String) = send(robot, "getMapBoundaries", JSONObject().put("mapId", mapId))

    suspend fun setMapBoundaries(robot: Robot, mapId: String, boundaries: JSONArray) =
        send(robot, "setMapBoundaries", JSONObject().put("mapId", mapId).put("boundaries", boundaries))

    /** Cleans the floor plan's zones, one after another in the order given. */
    suspend fun startZoneCleaning(robot: Robot, mapId: String, zoneIds: List<String>) =
        send(robot, "startZoneCleaning", JSONObject().put("mapId", mapId).put("boundaryIds", JSONArray(zoneIds)))

    suspend fun setCleaningMode(robot: Robot, mode: CleaningMode) = send(robot, "setCleaningMode", JSONObject().put("mode", mode.value))

    /** Keeps the map the robot explored as its floor plan. */
    suspend fun acceptExploration(robot: Robot, mapId: String) = send(robot, "acceptExploration", JSONObject().put("mapId", mapId))

    /** Runs the IEC test with the given values, each sent as a string. */
    suspend fun startIecTest(robot: Robot, params: Map<String, String>) = send(robot, "startIECTest", JSONObject(params))

    /** The robot's schedule, as data: {"enabled": true, "events": [...]}. */
    suspend fun getSchedule(robot: Robot) = send(robot, "getSchedule")

    /** Replaces the robot's whole schedule. */
    suspend fun setSchedule(robot: Robot, enabled: Boolean, events: JSONArray) =
        send(robot, "setSchedule", JSONObject().put("enabled", enabled).put("events", events))
}
