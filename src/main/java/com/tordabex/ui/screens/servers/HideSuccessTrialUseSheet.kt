package com.tordabex.ui.screens.servers

import androidx.compose.runtime.MutableState

/**
 * Dismiss callback; setting false recomposes readers of this state and hides the sheet.
 */
private class HideSuccessTrialUseSheet(
    private val showSuccessTrialUseSheet: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showSuccessTrialUseSheet.value = false
    }
}
