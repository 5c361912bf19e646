/*
 * Configures Koin at application start: binds the Android context and registers BeehiveRepository
 * and NucleoRepository as singletons.
 */
package com.jalnomex.android

import com.jalnomex.android.clients.beehive.BeehiveRepository
import com.jalnomex.android.clients.nucleo.NucleoRepository
import org.koin.android.ext.koin.androidContext
import org.koin.core.KoinApplication
import org.koin.dsl.module

/** Starts dependency injection with the application and its two server clients. */
class ApplicationInitCallback(private val application: NeatoApplication) : (KoinApplication) -> Unit {
    override fun invoke(koin: KoinApplication) {
        koin.androidContext(application)
        koin.modules(module {
            // single builds each repository on its first request and then hands every
            // KoinJavaComponent.get caller that same instance.
            single { BeehiveRepository() }
            single { NucleoRepository() }
        })
    }
}
