package com.jalnomex.android.app.splashscreen

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/** What the splash screen does each time it comes back: check the remembered session. */
class ResumeFlowCoroutine(
    private val activity: SplashScreenActivity,
    continuation: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // This runs on every resume, so the remembered session is checked again each time the
        // screen returns.
        SplashScreenActivity.checkRememberMeFor(activity)
    }
}
