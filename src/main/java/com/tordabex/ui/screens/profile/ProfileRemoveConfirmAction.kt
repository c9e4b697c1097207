package com.tordabex.ui.screens.profile

import androidx.compose.runtime.MutableState

internal class ProfileRemoveConfirmAction(
    private val viewModel: ProfileViewModel,
    private val showRemoveConfirmation: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Removal is requested first, then the dialog flag is cleared regardless.
        viewModel.removeProfile()
        showRemoveConfirmation.value = false
    }
}
