/*
 * Converts a servers response into three country lists plus the reported country, and the source
 * list of each entry decides its free flag.
 */
package com.tordabex.model

import com.tordabex.network.dto.ServersResponse

data class ServersLists(
    val recommended: List<ServerCountry>,
    val other: List<ServerCountry>,
    val free: List<ServerCountry>,
    val country: String?
) {
    companion object {
        fun fromObject(serversResponse: ServersResponse): ServersLists {
            return ServersLists(
                recommended = serversResponse.recommendedServers.map {
                    ServerCountry.fromObject(it, false)
                },
                free = serversResponse.freeServers.map {
                    // Only entries from freeServers get free set to true; recommended and other
                    // entries get false.
                    ServerCountry.fromObject(it, true)
                },
                other = serversResponse.otherServers.map {
                    ServerCountry.fromObject(it, false)
                },
                country = serversResponse.country
            )
        }
    }
}
