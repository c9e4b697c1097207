/*
 * An OkHttp interceptor that reads every response body once and passes successful responses
 * through unchanged. For an error status it expects a JSON object and rebuilds the response with
 * the same code and body, using the JSON "code" field as the message. A body that cannot be
 * parsed, or a failure while proceeding or reading, is replaced by a synthetic 500 response with a
 * short user-facing message.
 */
package com.tordabex.util

import java.nio.charset.Charset
import javax.inject.Inject
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.asResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer
import okio.BufferedSource
import org.json.JSONException
import org.json.JSONObject

/**
 * Catching json error from API and return as error from Domain
 */
class ApiExceptionInterceptor @Inject constructor() : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        return try {
            val response: Response = chain.proceed(request)
            val responseBody = response.body!!
            val source: BufferedSource = responseBody.source()
            // Buffers the whole body in memory so it can be read here without consuming the stream
            // that later readers need.
            source.request(Long.MAX_VALUE)
            val buffer = source.buffer
            // Reading the clone leaves the original buffer intact, so the returned response still
            // carries a readable body.
            val bufferClone: Buffer = buffer.clone()
            val charset: Charset = Charset.forName("UTF-8")
            val responseBodyString = bufferClone.readString(charset)
            if (response.isSuccessful) response else {
                // A non-JSON error body, or one with no "code" field, throws JSONException and is
                // handled by the first catch.
                val jsonObject = JSONObject(responseBodyString)
                // The new response reuses the original buffer as its body. For example, a 401 with
                // body {"code":"X"} comes back as a 401 with message X.
                return Response.Builder()
                    .code(response.code)
                    .body(
                        buffer.asResponseBody(
                            responseBody.contentType(),
                            responseBody.contentLength()
                        )
                    )
                    .protocol(Protocol.HTTP_2)
                    .message(jsonObject.getString("code"))
                    .request(chain.request())
                    .build()
            }
        } catch (e: JSONException) {
            // A parse failure of the error body becomes a 500 with a plain-text "Error" body.
            return Response.Builder().code(500).protocol(Protocol.HTTP_2)
                .body("Error".toResponseBody("text/plain".toMediaType()))
                .message("App error. Try restart.")
                .request(chain.request())
                .build()
        } catch (e: Exception) {
            // Any other exception, such as a failure in chain.proceed or a missing body, becomes a
            // 500 with a connection hint as its message.
            return Response.Builder().code(500).protocol(Protocol.HTTP_2)
                .body("Error".toResponseBody("text/plain".toMediaType()))
                .message(
                    "Check internet connection"
                )
                .request(chain.request())
                .build()
        }
    }
}
