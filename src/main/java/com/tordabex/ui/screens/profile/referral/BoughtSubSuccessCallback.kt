package com.tordabex.ui.screens.profile.referral

import androidx.compose.runtime.MutableState

/**
 * The id is stored before the flag, so the shown dialog can read it.
 */
internal class BoughtSubSuccessCallback(
    private val boughtSub: MutableState<String>,
    private val showSuccessBuy: MutableState<Boolean>
) : Function1<String, Unit> {
    override fun invoke(sub: String) {
        boughtSub.value = sub
        showSuccessBuy.value = true
    }
}
