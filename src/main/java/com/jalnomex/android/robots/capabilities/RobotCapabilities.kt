package com.jalnomex.android.robots.capabilities

import com.jalnomex.android.app.robot.model.Robot

/**
 * What a robot's services, as its last state lists them, let the schedule screens offer. A service
 * version reads "basic-N": "schedule" basic-2 and up names zones for each entry, basic-3 up to
 * several at once; "houseCleaning" basic-2 and up cleans in the eco or turbo profile.
 */
object RobotCapabilities {

    /** Null while the robot has no state yet. */
    fun forRobot(robot: Robot?): Capabilities? = robot?.state?.let { Capabilities(it.availableServices) }

    class Capabilities(private val services: Map<String, String>) {
        /**
         * Computed once when the object is built. A newer robot state needs a new Capabilities.
         */
        val supportsRoomSchedule = version("schedule") >= 2
        /**
         * Picking zones also needs a "maps" service, of any version.
         */
        val supportsZonePicker = supportsRoomSchedule && services.containsKey("maps")
        val supportsMultipleZones = version("schedule") >= 3

        fun supportsProfile() = version("houseCleaning") >= 2

        /**
         * A missing service or a non-number suffix reads as 0: "basic-3" gives 3, while "basic"
         * has no dash, so the whole text is parsed and fails.
         */
        private fun version(service: String) = services[service]?.substringAfterLast('-')?.toIntOrNull() ?: 0
    }
}
