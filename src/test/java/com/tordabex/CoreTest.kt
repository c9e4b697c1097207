package com.tordabex

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.tencent.mmkv.MMKV
import com.tordabex.config.ConfigExtractor
import com.tordabex.network.ApiConnector
import com.tordabex.network.repository.ServerRepository
import com.tordabex.network.repository.UserRepository
import dagger.hilt.internal.GeneratedComponentManagerHolder
import java.lang.reflect.ParameterizedType
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The instance of [type] the app's Hilt component hands its own classes (its singleton). */
fun <T> singleton(type: Class<T>): T {
    val component = (AppHost.app as GeneratedComponentManagerHolder).generatedComponent()
    val field = component.javaClass.declaredFields.first {
        (it.genericType as? ParameterizedType)?.actualTypeArguments?.firstOrNull() == type
    }
    field.isAccessible = true
    val provider = field.get(component)
    return type.cast(provider.javaClass.getMethod("get").invoke(provider))
}

/** The backend stand-in over plain HTTP, as another device or the server side would use it. */
object Backend {
    /** (status, body) of a call; [token] bare or as the app sends it ("Bearer ..."). */
    fun send(method: String, path: String, token: String? = null, body: Map<String, Any?>? = null,
             headers: Map<String, String> = emptyMap()): Pair<Int, String> {
        val c = URL("http://localhost:${AppHost.backend.port()}$path").openConnection() as HttpURLConnection
        c.requestMethod = method
        token?.let { c.setRequestProperty("Authorization", if (it.startsWith("Bearer ")) it else "Bearer $it") }
        headers.forEach { (k, v) -> c.setRequestProperty(k, v) }
        if (body != null) {
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            c.outputStream.use { it.write(Gson().toJson(body).toByteArray()) }
        }
        val status = c.responseCode
        return status to ((if (status < 400) c.inputStream else c.errorStream)?.use { it.readBytes().decodeToString() } ?: "")
    }

    /** The JSON answer of a call that must succeed (null when empty). */
    fun call(method: String, path: String, token: String? = null, body: Map<String, Any?>? = null,
             headers: Map<String, String> = emptyMap()): JsonElement? {
        val (status, text) = send(method, path, token, body, headers)
        check(status < 300) { "$method $path -> $status" }
        return if (text.isBlank()) null else JsonParser.parseString(text)
    }

    /** Signs [email] up on [deviceId] through the e-mail code flow; gives the bare token. */
    fun register(email: String, deviceId: String, deviceName: String = "Robolectric"): String {
        val id = call("POST", "/api/v1/auth/email-confirmation/start/", body = mapOf("email" to email),
            headers = mapOf("X-DEVICE-ID" to deviceId))!!.asJsonObject["id"].asString
        call("POST", "/api/v1/auth/email-confirmation/submit/",
            body = mapOf("verificationId" to id, "code" to AppHost.backend.lastMail(email).substringAfterLast(": ")))
        return call("POST", "/api/v1/auth/email/", body = mapOf("verificationId" to id, "deviceId" to deviceId,
            "deviceName" to deviceName), headers = mapOf("X-DEVICE" to "ANDROID"))!!.asJsonObject["token"].asString
    }

    /**
     * Signs [email] up on [deviceId], marks the welcome info screens seen (unless not [infoScreensSeen])
     * and stores the token as EmailAuthViewModel does; gives the token as the app sends it ("Bearer ...").
     */
    fun login(email: String, deviceId: String, infoScreensSeen: Boolean = true, deviceName: String = "Robolectric"): String {
        val token = register(email, deviceId, deviceName)
        if (infoScreensSeen) for (screen in listOf("i-1", "i-2")) call("POST", "/api/v1/info-screen/view", token, mapOf("screenId" to screen))
        storeToken(token)
        return "Bearer $token"
    }

    /** Stores the token as EmailAuthViewModel does. */
    fun storeToken(token: String) = MMKV.defaultMMKV().encode("TOKEN", "Bearer $token")
}

@RunWith(RobolectricTestRunner::class)
class CoreTest {

    @Test
    fun apiServiceFallsBackToSettingAndRepositoriesMapBackendAnswers() {
        val deviceId = AppHost.prepareDevice()
        assertThrows(Exception::class.java) { ConfigExtractor().getConfig() }
        singleton(ApiConnector::class.java).initializeApiService()

        val servers = runBlocking { singleton(ServerRepository::class.java).getServers("") }
        assertEquals(listOf("de", "nl"), servers.recommended.map { it.countryCode })
        assertEquals(listOf("fi", "us"), servers.other.map { it.countryCode })
        assertEquals(listOf(true, true), servers.free.map { it.free })

        val email = "core-$deviceId@test.example"
        val user = runBlocking { singleton(UserRepository::class.java).getMe("Bearer " + Backend.register(email, deviceId)) }
        assertEquals(email, user.email)
        assertEquals(500.0, user.freeTrafficLimit, 0.0)
        assertTrue(user.freeTrafficUsed == 0.0 && !user.trialUsed)
    }
}
