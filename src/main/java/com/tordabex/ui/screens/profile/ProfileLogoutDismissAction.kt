package com.tordabex.ui.screens.profile

import androidx.compose.runtime.MutableState

internal class ProfileLogoutDismissAction(
    private val showLogoutConfirmation: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Only hides the dialog; no logout is requested.
     */
    override fun invoke() {
        showLogoutConfirmation.value = false
    }
}
