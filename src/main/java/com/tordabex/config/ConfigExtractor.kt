/*
 * Tries each URL in listOfUrls in order, and for each one every extractor whose includeForExecute
 * text appears in it. It returns the first configuration fetched. A failure or a fetch longer than
 * 2000 ms counts as null and the search moves on; if nothing succeeds it throws.
 */
package com.tordabex.config

import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

class ConfigExtractor {
    private val extractors: List<RemoteConfigExtractor> = listOf(HttpsRemoteConfigExtractor)
    private val listOfUrls: List<String> = listOf(
        "https://config-host.example/",
        "https://raw.githubusercontent.com/example-org/example-repo/main/config.json"
    )

    fun getConfig(): RemoteConfig {
        for (url in listOfUrls) {
            println(url)
            for (extractor in extractors) {
                // Both listed URLs contain "https", so HttpsRemoteConfigExtractor handles each of
                // them.
                if (url.contains(extractor.includeForExecute())) {
                    val config: RemoteConfig? = runBlocking {
                        try { withTimeout(2000) {
                            extractor.buildExecutor(url).extract()
                        } } catch (e: Exception) {
                            null
                        }
                    }
                    config?.let { return it }
                }
            }
        }
        throw Exception("Config not found")
    }
}
