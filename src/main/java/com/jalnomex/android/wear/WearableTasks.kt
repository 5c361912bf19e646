package com.jalnomex.android.wear

import android.util.Log
import com.jalnomex.android.R
import com.jalnomex.android.app.robot.model.Robot
import com.jalnomex.android.app.robot.model.RobotState
import com.jalnomex.android.controllers.cleaning.CleaningController
import com.jalnomex.android.data.ApiResource
import com.jalnomex.android.errors.ApiErrors
import com.jalnomex.android.robotservices.cleaning.CleaningCommand
import com.jalnomex.android.robotservices.cleaning.CleaningParams
import org.json.JSONArray
import org.json.JSONObject

/*
 * The watch's requests as the phone runs them. The watch names a robot by name and serial only,
 * so a command first finds the robot (secret key, server) in the account's list. Replies to the
 * watch: "/neato/list" {"robots": [the account's robots]}, "/neato/robot_state" {serial, state,
 * isCharging, charge, isAvailable, isErrorState}, "/neato/success" and "/neato/failure".
 */

/** Sends the account's robot list, then each robot's state. */
suspend fun CleaningListTask(service: NeatoWearableListenerService) {
    // If the account request fails, the watch gets a failure and no list. A success without a
    // robots array sends an empty list.
    val robots = accountRobots(service) ?: return service.sendReply("/neato/failure", null)
    service.sendReply("/neato/list", JSONObject().put("robots", robots).toString())
    // The list goes first, then one state reply per robot, each from its own state request.
    for (i in 0 until robots.length()) {
        val robot = Robot.fromJson(robots.getJSONObject(i))
        service.sendReply("/neato/robot_state", stateJson(service, robot, service.nucleoRepository.getRobotState(robot)))
    }
}

suspend fun StartCleaningTask(service: NeatoWearableListenerService, robot: Robot, isZoneClean: Boolean) {
    Log.d("WEAR", "Start cleaning ${robot.serial}, zone clean $isZoneClean")
    // The watch's robot carries only a name and serial; the account's copy supplies the key and
    // server. An unknown serial gets a failure.
    val known = service.beehiveRepository.getRobot(robot.serial) ?: return service.sendReply("/neato/failure", null)
    answer(service, CleaningCommand.START, known, service.nucleoRepository.startCleaning(known, CleaningParams()))
}

suspend fun StopCleaningTask(service: NeatoWearableListenerService, cleaningController: CleaningController, robot: Robot) {
    val known = service.beehiveRepository.getRobot(robot.serial) ?: return service.sendReply("/neato/failure", null)
    answer(service, CleaningCommand.STOP, known, cleaningController.stopCleaning(known))
}

/** Sends the robot's state as it is after the command. */
suspend fun CleaningStatusSender(service: NeatoWearableListenerService, command: CleaningCommand, robot: Robot) {
    // The state is fetched again here, so the watch sees the state the command left.
    val state = service.nucleoRepository.getRobotState(robot)
    Log.d("WEAR", "State of ${robot.serial} after $command: ${state.state}")
    service.sendReply("/neato/robot_state", stateJson(service, robot, state))
}

/**
 * Only a result of "ok", in any case, counts as success. A success is followed by the robot's
 * state after the command.
 */
private fun answer(service: NeatoWearableListenerService, command: CleaningCommand, robot: Robot, state: RobotState) {
    if (state.result.equals("ok", ignoreCase = true)) {
        service.sendReply("/neato/success", null)
        service.sendCleaningStatusInternal(command, robot)
    } else {
        service.sendReply("/neato/failure", null)
    }
}

private suspend fun accountRobots(service: NeatoWearableListenerService): JSONArray? {
    val reply = service.beehiveRepository.getRobots()
    return if (reply.status == ApiResource.ResponseStatus.SUCCESS) reply.data.optJSONArray("robots") ?: JSONArray() else null
}

/** The state as the watch shows it: the phone's own status texts. */
private fun stateJson(service: NeatoWearableListenerService, robot: Robot, state: RobotState): String {
    // Availability needs the robot online and an OK resource state. An unavailable robot reads
    // offline whatever its state.
    val isAvailable = state.isOnline && state.resourceState == ApiErrors.OK
    // The order of the checks matters. Error beats paused, docking beats cleaning, and charging
    // beats docked.
    val text = service.getString(when {
        !isAvailable -> R.string.offline
        state.state == RobotState.STATE_ERROR -> R.string.robot_status_error
        state.state == RobotState.STATE_PAUSED -> R.string.robot_status_paused
        state.state == RobotState.STATE_BUSY && state.action == RobotState.ACTION_DOCKING -> R.string.robot_status_returning
        state.state == RobotState.STATE_BUSY -> R.string.robot_status_cleaning
        state.isCharging -> R.string.robot_status_charging
        state.isDocked -> R.string.robot_status_docked
        else -> R.string.robot_status_ready
    })
    return JSONObject().put("serial", robot.serial).put("state", text).put("isCharging", state.isCharging)
        .put("charge", state.charge).put("isAvailable", isAvailable)
        .put("isErrorState", state.state == RobotState.STATE_ERROR).toString()
}
