package com.tordabex.ui.screens.profile.referral

import androidx.compose.runtime.MutableState

internal class HideSuccessBuyAction(
    private val showSuccessBuy: MutableState<Boolean>
) : Function0<Unit> {
    /**
     * Only clears the flag; the stored purchase id is not reset.
     */
    override fun invoke() {
        showSuccessBuy.value = false
    }
}
