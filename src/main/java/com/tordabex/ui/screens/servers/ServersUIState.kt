/*
 * Immutable screen state: two visibility flags and the selected server.
 */
package com.tordabex.ui.screens.servers

import com.tordabex.model.ServerCountry

data class ServersUIState(
    val freeVisible: Boolean = false,
    val trialVisible: Boolean = false,
    val selectedServer: ServerCountry? = null,
)
