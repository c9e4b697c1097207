/*
 * Suspend system calls: app initialisation with parameters and a token, the locale list, and error
 * log submission with a trace.
 */
package com.tordabex.network.repository

interface SystemRepository {
    suspend fun initApplication(param: Map<String, Any>, token: String)
    suspend fun getLocales(): List<String>
    suspend fun makeErrorLog(token: String, error: String, trace: String)
}
