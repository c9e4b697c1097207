/*
 * The contract for tunnel backends: select a server with credentials, then connect or disconnect.
 */
package com.tordabex.connection

import com.tordabex.model.Server

interface VpnConnector {
    fun selectServer(server: Server, authData: String): Boolean
    fun connect()
    fun disconnect()
}
