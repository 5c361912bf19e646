package com.jalnomex.android.app.dashboard.viewmodel

/** One row of the dashboard's robot list. */
data class RobotItemViewModel(
    val serial: String,
    val name: String,
    val status: String,
    val imageResource: Int,
    val isSelected: Boolean,
    val isFindMeEnabled: Boolean
)
