package com.tordabex.ui.screens.servers

private suspend fun runUiChecks(viewModel: ServersViewModel) {
    viewModel.uiChecks()
    // Runs only after uiChecks returns, since suspend calls here are sequential.
    viewModel.updateSelectedServer()
}
