/*
 * The three states a connector reports to the connection service.
 */
package com.tordabex.connection

enum class ConnectionServiceState {
    CONNECTED,
    CONNECTING,
    DISCONNECTED
}
