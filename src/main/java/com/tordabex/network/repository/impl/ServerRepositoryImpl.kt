/*
 * Implements ServerRepository by passing each suspend call to apiConnector.service; the two
 * lookups turn the raw response into model objects through the fromObject factories of
 * ServersLists and Server.
 */
package com.tordabex.network.repository.impl

import com.tordabex.model.Server
import com.tordabex.model.ServersLists
import com.tordabex.network.ApiConnector
import com.tordabex.network.repository.ServerRepository
import javax.inject.Inject

class ServerRepositoryImpl @Inject constructor() : ServerRepository {

    /**
     * This field is filled by field injection after construction, so calling any method before
     * injection throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var apiConnector: ApiConnector

    override suspend fun getServers(ip: String): ServersLists {
        return ServersLists.fromObject(apiConnector.service.getServers(ip))
    }

    override suspend fun freePreconnect(token: String) {
        return apiConnector.service.freePreconnect(token)
    }

    /**
     * The country and free values reach the service unchanged, and nothing is cached here.
     */
    override suspend fun getServerForConnect(country: String, free: Boolean): Server {
        return Server.fromObject(
            apiConnector.service.getServerForConnect(
                country,
                free
            )
        )
    }
}
