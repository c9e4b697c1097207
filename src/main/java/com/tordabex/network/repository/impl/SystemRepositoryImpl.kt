/*
 * Implements SystemRepository as a thin pass-through: each suspend method calls
 * apiConnector.service directly, with no conversion, retry or error handling.
 */
package com.tordabex.network.repository.impl

import com.tordabex.network.ApiConnector
import com.tordabex.network.repository.SystemRepository
import javax.inject.Inject

class SystemRepositoryImpl @Inject constructor() : SystemRepository {

    /**
     * This field is lateinit and set by field injection, so it must be injected before any method
     * runs.
     */
    @Inject
    lateinit var apiConnector: ApiConnector

    override suspend fun getLocales(): List<String> {
        return apiConnector.service.getLocales()
    }

    override suspend fun initApplication(param: Map<String, Any>, token: String) {
        return apiConnector.service.initApplication(param, token)
    }

    override suspend fun makeErrorLog(
        token: String,
        error: String,
        trace: String
    ) {
        // Puts error and trace into a map under the keys "error" and "trace", then sends that map
        // together with the token.
        apiConnector.service.sendErrorReport(
            mutableMapOf("error" to error, "trace" to trace),
            token
        )
    }
}
