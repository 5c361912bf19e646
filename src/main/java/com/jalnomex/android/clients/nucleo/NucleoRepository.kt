package com.jalnomex.android.clients.nucleo

/** Client of the robot-control server. */
class NucleoRepository
