package com.jalnomex.android.app.boot

import androidx.lifecycle.ViewModel

/** The boot screen's view model; it holds no state of its own. */
class BootViewModel : ViewModel()
