package com.tordabex.ui.screens.profile.referral

import androidx.compose.runtime.MutableState

internal class HidePromoDialogAction(
    private val showActivatePromo: MutableState<Boolean>
) : Function0<Unit> {
    /**
     * Only clears the flag; any other dialog state is left as it was.
     */
    override fun invoke() {
        showActivatePromo.value = false
    }
}
