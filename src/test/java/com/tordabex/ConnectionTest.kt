/*
 * Checks that the connection service connects to the same server and disconnects again with both
 * connectors, GHOSTWALK and IKEV2. For each protocol the choice is written to the cache,
 * initConnector rebuilds the connector from it, and the private connector field is read by
 * reflection so selectServer and connect can be driven without the UI.
 */
package com.tordabex

import com.tordabex.connection.ConnectionService
import com.tordabex.connection.ConnectionServiceState
import com.tordabex.connection.VpnConnector
import com.tordabex.network.ApiConnector
import com.tordabex.network.repository.ServerRepository
import com.tordabex.util.AppCache
import com.tordabex.util.AppCacheKeys
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConnectionTest {

    @Test
    fun bothConnectorsConnectAndDisconnectAndGhostWalkRefusesServerWithoutPorts() {
        AppHost.prepareDevice()
        singleton(ApiConnector::class.java).initializeApiService()
        val service = singleton(ConnectionService::class.java)
        // The server comes from the repository's own call, so it carries the ports the backend
        // hands out.
        val server = runBlocking { singleton(ServerRepository::class.java).getServerForConnect("DE", false) }
        for (protocol in listOf("GHOSTWALK", "IKEV2")) {
            // as ProtocolViewModel.updateProtocol switches it
            AppCache.put(AppCacheKeys.PROTOCOL, protocol)
            service.initConnector()
            AppHost.run(300)
            // The field is read after initConnector and the run, so it holds the connector built
            // for the protocol just stored.
            val connector = ConnectionService::class.java.getDeclaredField("connector")
                .apply { isAccessible = true }.get(service) as VpnConnector
            if (protocol == "GHOSTWALK")
                // A copy with both ghost-walk ports removed must be refused before the unchanged
                // server is accepted.
                assertFalse(connector.selectServer(server.copy(ghostWalkPort = null, ghostWalkManagerPort = null), "a@test.example"))
            assertTrue(connector.selectServer(server, "a@test.example"))
            connector.connect()
            assertTrue(protocol, AppHost.runUntil { service.getState() == ConnectionServiceState.CONNECTED })
            service.disconnect()
            assertTrue(protocol, AppHost.runUntil { service.getState() == ConnectionServiceState.DISCONNECTED })
        }
    }
}
