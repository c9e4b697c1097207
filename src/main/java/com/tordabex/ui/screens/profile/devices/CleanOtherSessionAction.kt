package com.tordabex.ui.screens.profile.devices

/**
 * Ends all sessions except the current one.
 */
internal class CleanOtherSessionAction(private val viewModel: DevicesViewModel) : () -> Unit {
    /**
     * Delegates to the view model and holds no state.
     */
    override fun invoke() {
        viewModel.cleanOtherSession()
    }
}
