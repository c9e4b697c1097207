package com.tordabex.ui.screens.sub

import androidx.compose.runtime.MutableState

/**
 * The success flag is set before the reload, so it shows even while reloadSub suspends or fails.
 */
suspend fun reloadSubAfterPurchase(viewModel: SubViewModel, showSuccessBuy: MutableState<Boolean>) {
    showSuccessBuy.value = true

    viewModel.reloadSub()
}
