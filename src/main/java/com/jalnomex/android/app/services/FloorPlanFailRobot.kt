package com.jalnomex.android.app.services

import com.jalnomex.android.app.robot.model.Robot
import com.jalnomex.android.data.ApiResource

/** The signed-in account's robot with this serial, as the account's robot list gives it, or null. */
internal suspend fun accountRobot(service: FloorPlanFailService, serial: String?): Robot? {
    val reply = service.beehiveRepository.getRobots()
    if (reply.status != ApiResource.ResponseStatus.SUCCESS) return null
    val list = reply.data.optJSONArray("robots") ?: return null
    return (0 until list.length()).map { Robot.fromJson(list.getJSONObject(it)) }.firstOrNull { it.serial == serial }
}
