package com.tordabex.ui.screens.servers

/**
 * Wraps loadServers so it can be passed as a plain () -> Unit callback.
 */
private class LoadServersAction(
    private val viewModel: ServersViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.loadServers()
    }
}
