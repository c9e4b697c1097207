/*
 * Performs one fetch for its URL, returning the parsed configuration or throwing.
 */
package com.tordabex.config

interface RemoteConfigExtractorExecutor {
    fun extract(): RemoteConfig
}
