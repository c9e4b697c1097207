package com.tordabex.ui.screens.profile

/**
 * Wraps reCheckAuth as a no-argument callback for UI handlers.
 */
internal class ProfileReCheckAuthAction(
    private val viewModel: ProfileViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.reCheckAuth()
    }
}
