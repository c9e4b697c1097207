/*
 * A factory that claims URLs by substring and builds an executor for one.
 */
package com.tordabex.config

interface RemoteConfigExtractor {
    fun buildExecutor(url: String): RemoteConfigExtractorExecutor
    fun includeForExecute(): String
}
