package com.jalnomex.android.domain.ui.images

import com.jalnomex.android.R

/** The picture shown for a robot model; every model shares the one robot picture. */
object RobotImageResolver {
    /**
     * The model is ignored, so unknown and empty models get the same picture.
     */
    fun getImageResource(model: String): Int = R.drawable.robot_image
}
