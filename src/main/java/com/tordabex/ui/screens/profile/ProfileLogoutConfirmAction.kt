package com.tordabex.ui.screens.profile

import androidx.compose.runtime.MutableState

internal class ProfileLogoutConfirmAction(
    private val viewModel: ProfileViewModel,
    private val showLogoutConfirmation: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Logout is requested first, then the dialog flag is cleared regardless.
        viewModel.logout()
        showLogoutConfirmation.value = false
    }
}
