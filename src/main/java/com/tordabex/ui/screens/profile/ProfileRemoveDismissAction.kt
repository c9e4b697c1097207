package com.tordabex.ui.screens.profile

import androidx.compose.runtime.MutableState

internal class ProfileRemoveDismissAction(
    private val showRemoveConfirmation: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Only hides the dialog; the profile is left untouched.
     */
    override fun invoke() {
        showRemoveConfirmation.value = false
    }
}
