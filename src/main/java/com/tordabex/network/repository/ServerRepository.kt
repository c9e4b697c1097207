/*
 * Suspend server lookups: full lists by ip, one connect target chosen by country and free flag,
 * and a free preconnect that takes a token.
 */
package com.tordabex.network.repository

import com.tordabex.model.Server
import com.tordabex.model.ServersLists

interface ServerRepository {
    suspend fun getServers(ip: String): ServersLists
    suspend fun getServerForConnect(country: String, free: Boolean): Server
    suspend fun freePreconnect(token: String)
}
