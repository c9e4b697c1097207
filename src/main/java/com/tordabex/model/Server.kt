/*
 * Maps a network server object into a mutable model whose identity rests only on its id. Sets and
 * maps therefore treat two servers with equal ids as the same, even when their ping, selection or
 * address differ.
 */
package com.tordabex.model

import com.tordabex.network.dto.ServerObject

data class Server(
    val id: String,
    val country: String,
    val city: String?,
    var address: String,
    val certificateFile: String?,
    val countryCode: String,
    var uuid: String?,
    var selected: Boolean = false,
    var ping: Int = 0,
    var pingLoading: Boolean = true,
    var domain: String?,
    val ghostWalkPort: Int?,
    val ghostWalkManagerPort: Int?,
    val free: Boolean,
) {
    /**
     * Equality and hashCode both use only id, which keeps them consistent with each other;
     * changing mutable fields never changes identity.
     */
    override fun equals(other: Any?): Boolean {
        if (other is Server) {
            return other.id == this.id
        }
        return false
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    companion object {
        /**
         * uuid starts as null, and selected false, ping 0 and pingLoading true come from the
         * defaults.
         */
        fun fromObject(serverObject: ServerObject): Server {
            return Server(
                id = serverObject.id,
                country = serverObject.country,
                city = serverObject.city,
                address = serverObject.address,
                certificateFile = serverObject.certificateFile,
                countryCode = serverObject.countryCode,
                uuid = null,
                domain = serverObject.domain,
                ghostWalkPort = serverObject.ghostWalkPort,
                ghostWalkManagerPort = serverObject.ghostWalkManagerPort,
                free = serverObject.free
            )
        }
    }
}
