package com.jalnomex.android.app.register.registerform.model

import java.io.Serializable

/** A country the user can pick: its name in the device's language and its ISO code. */
data class Country(val name: String, val code: String) : Serializable
