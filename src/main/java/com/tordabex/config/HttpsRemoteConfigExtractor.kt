/*
 * Fetches a configuration with an HTTP GET and parses the body into RemoteConfig with Gson. The
 * companion object is the factory: it claims URLs containing "https" and builds one instance per
 * URL. extract then performs that single request.
 */
package com.tordabex.config

import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.google.gson.Gson
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

class HttpsRemoteConfigExtractor(private val url: String) : RemoteConfigExtractorExecutor {
    companion object : RemoteConfigExtractor {
        override fun buildExecutor(url: String): RemoteConfigExtractorExecutor {
            return HttpsRemoteConfigExtractor(url)
        }
        override fun includeForExecute(): String {
            return "https"
        }

    }
    override fun extract(): RemoteConfig {
        val url = URL(url)
        // The connection is instrumented by Firebase Performance so the request is recorded; the
        // 2000 ms timeouts apply to connecting and to each read.
        val connection = FirebasePerfUrlConnection.instrument(url.openConnection()) as HttpURLConnection
        connection.connectTimeout = 2000
        connection.readTimeout = 2000
        connection.requestMethod = "GET"
        // Any status other than 200 throws, so ConfigExtractor moves on to the next URL.
        if (connection.responseCode != HttpURLConnection.HTTP_OK) {
            connection.disconnect()
            throw Exception("Wrong response status")
        }
        val bufferedReader = BufferedReader(InputStreamReader(connection.inputStream))
        val content = StringBuffer()
        var inputLine: String?
        // Closed also when a read fails.
        bufferedReader.use {
            // readLine strips line breaks, so the body's lines are joined with no separator.
            while (bufferedReader.readLine().also { inputLine = it } != null) {
                content.append(inputLine)
            }
        }

        return Gson().fromJson(content.toString(), RemoteConfig::class.java)
    }

}
