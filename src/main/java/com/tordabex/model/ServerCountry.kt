/*
 * Builds a per-country server entry from a network object and tags it with a free flag supplied by
 * the caller.
 */
package com.tordabex.model

import com.tordabex.network.dto.ServerCountryObject

import java.util.UUID

data class ServerCountry(
    val id: String,
    val country: String,
    val countryCode: String,
    var pingAddress: String,
    var ping: Int = 0,
    var pingLoading: Boolean = true,
    var free: Boolean
) {
    companion object {
        fun fromObject(serverObject: ServerCountryObject, free: Boolean): ServerCountry {
            return ServerCountry(
                id = UUID.randomUUID().toString(),
                country = serverObject.country,
                countryCode = serverObject.countryCode,
                pingAddress = serverObject.pingAddress,
                free = free
            )
        }
    }
}
