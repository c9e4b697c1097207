package com.tordabex.ui.screens.profile

internal class ProfileLogoutAction(
    private val viewModel: ProfileViewModel,
) : () -> Unit {
    /**
     * Logs out directly, without the confirmation step of ProfileLogoutConfirmAction.
     */
    override fun invoke() {
        viewModel.logout()
    }
}
