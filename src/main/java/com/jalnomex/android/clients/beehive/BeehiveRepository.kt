/*
 * Each public method builds a path under the account server's base address, plus an optional JSON
 * body, and ends in call. call runs the request on the IO dispatcher and wraps the result in an
 * ApiResource. Calls are signed by default; login, createUser and forgotPassword go unsigned. call
 * catches every exception, so callers branch on status instead of catching. getRobot is the one
 * method that works on the response further.
 */
package com.jalnomex.android.clients.beehive

import com.jalnomex.android.NeatoApplication
import com.jalnomex.android.app.robot.model.Robot
import com.jalnomex.android.data.ApiResource
import com.jalnomex.android.helpers.preferences.PreferenceStore
import com.jalnomex.android.managers.servers.ServerUrls
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * Client of the account server: JSON over HTTP, signed with the stored access token where the
 * call needs a signed-in user.
 */
class BeehiveRepository {

    /**
     * Unsigned because no token exists yet. On success the caller reads access_token and user from
     * the data.
     */
    suspend fun login(email: String, password: String) =
        call("POST", "sessions", JSONObject().put("email", email).put("password", password), false)

    suspend fun getUser() = call("GET", "users/me")

    /** The account's robots: {"robots": [{"serial", "name", "model", "secret_key", "nucleo_url"}]}. */
    suspend fun getRobots() = call("GET", "users/me/robots")

    /** The account's robot with this serial, as the robot list gives it; null when it isn't there or the list fails. */
    suspend fun getRobot(serial: String?): Robot? {
        // Null data and a missing robots key both end in null.
        val list = getRobots().data?.optJSONArray("robots") ?: return null
        // Every entry is parsed before the search, and the first robot with an equal serial wins.
        return (0 until list.length()).map { Robot.fromJson(list.getJSONObject(it)) }.firstOrNull { it.serial == serial }
    }

    suspend fun createUser(email: String, password: String, countryCode: String, newsletter: Boolean, locale: String) =
        call("POST", "users", JSONObject().put("email", email).put("password", password)
            .put("country_code", countryCode).put("newsletter", newsletter).put("locale", locale), false)

    suspend fun forgotPassword(email: String) =
        call("POST", "users/password_reset", JSONObject().put("email", email), false)

    suspend fun changeEmail(email: String, password: String) =
        call("PUT", "users/me/email", JSONObject().put("email", email).put("password", password))

    suspend fun changePassword(currentPassword: String, password: String) =
        call("PUT", "users/me/password", JSONObject().put("current_password", currentPassword).put("password", password))

    suspend fun setNewsletter(enabled: Boolean) = call("PATCH", "users/me", JSONObject().put("newsletter", enabled))

    suspend fun updateCountry(countryCode: String) = call("PATCH", "users/me", JSONObject().put("country_code", countryCode))

    suspend fun updateLocale(locale: String) = call("PATCH", "users/me", JSONObject().put("locale", locale))

    suspend fun registerPushToken(token: String, appVersion: Int) =
        call("POST", "users/me/push_tokens", JSONObject().put("token", token).put("platform", "android").put("app_version", appVersion))

    private suspend fun call(method: String, path: String, body: JSONObject? = null, signed: Boolean = true): ApiResource<JSONObject> =
        withContext(Dispatchers.IO) {
            try {
                val connection = URL(ServerUrls.getBeehiveUrl() + path).openConnection() as HttpURLConnection
                // HttpURLConnection refuses PATCH as a request method, so PATCH goes out as a POST
                // with an override header.
                connection.requestMethod = if (method == "PATCH") "POST" else method
                if (method == "PATCH") connection.setRequestProperty("X-HTTP-Method-Override", "PATCH")
                connection.setRequestProperty("Accept", "application/json")
                if (signed) {
                    // The token is read on every call, so a token saved at sign-in applies to the
                    // next request.
                    val token = PreferenceStore.getString(NeatoApplication.getAppContext(), "ACCESS_TOKEN", "")
                    connection.setRequestProperty("Authorization", "Bearer $token")
                }
                if (body != null) {
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", "application/json")
                    // doOutput must be set before the body is written. The body is encoded as
                    // UTF-8, and use closes the stream.
                    connection.outputStream.use { it.write(body.toString().toByteArray()) }
                }
                val code = connection.responseCode
                // Codes of 400 and up put the body on errorStream, which can be null; the safe
                // calls below handle that.
                val stream = if (code < 400) connection.inputStream else connection.errorStream
                val text = stream?.bufferedReader()?.use { it.readText() }.orEmpty()
                // A blank body becomes an empty object. A body that is not JSON throws here and
                // ends in the catch.
                val json = if (text.isBlank()) JSONObject() else JSONObject(text)
                // Example: a 422 with {"message":"Email taken"} gives error(422, "Email taken"),
                // and a 500 with no body gives error(500, "HTTP 500"). A 3xx that reaches this
                // line is read from inputStream but still reported as an error.
                if (code < 300) ApiResource.success(json) else ApiResource.error(code, json.optString("message", "HTTP $code"))
            } catch (e: Exception) {
                // Code 0 marks a failure with no HTTP status, such as a lost connection or a body
                // that could not be parsed.
                ApiResource.error<JSONObject>(0, e.message ?: e.toString())
            }
        }

    /** The robot's floor plans: {"maps": [{"id", "name", "url", "raw_map_url"}]}. */
    suspend fun getPersistentMaps(serial: String) = call("GET", "users/me/robots/$serial/persistent_maps")

    suspend fun renamePersistentMap(serial: String, mapId: String, name: String) =
        call("PUT", "users/me/robots/$serial/persistent_maps/$mapId", JSONObject().put("name", name))

    suspend fun deletePersistentMap(serial: String, mapId: String) = call("DELETE", "users/me/robots/$serial/persistent_maps/$mapId")

    suspend fun renameRobot(serial: String, name: String) = call("PUT", "users/me/robots/$serial", JSONObject().put("name", name))

    /** Unlinks the robot from the account. */
    suspend fun deleteRobot(serial: String) = call("DELETE", "users/me/robots/$serial")

    /** A firmware release of the model: {"version", "url", "filesize", "min_required_version"}. */
    suspend fun getFirmware(model: String, version: String) = call("GET", "robot_models/$model/firmwares/$version")
}
