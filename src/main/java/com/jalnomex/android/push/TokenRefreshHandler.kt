package com.jalnomex.android.push

import com.jalnomex.android.clients.beehive.BeehiveRepository
import com.jalnomex.android.helpers.preferences.PreferenceStore
import kotlinx.coroutines.CoroutineScope
import org.koin.java.KoinJavaComponent

/** Keeps a new push token and, when a user is signed in, registers it with the account server. */
class TokenRefreshHandler(
    private val service: MyFcmListenerService,
    private val token: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The token is saved before the sign-in check, so a token that arrives while no one is
        // signed in is still kept.
        service.saveRegistrationId(token)
        val context = service.applicationContext
        // Without an access token there is no signed-in account to register the token with.
        if (PreferenceStore.getString(context, "ACCESS_TOKEN", "").isNullOrEmpty()) return
        KoinJavaComponent.get(BeehiveRepository::class.java)
            .registerPushToken(token, PreferenceStore.getInt(context, "GCM_APP_VERSION", 0))
    }
}
