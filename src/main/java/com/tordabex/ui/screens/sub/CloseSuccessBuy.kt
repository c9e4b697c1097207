package com.tordabex.ui.screens.sub

import androidx.compose.runtime.MutableState

/**
 * Only hides the success view; the subscription reload is left to run.
 */
val closeSuccessBuy: (MutableState<Boolean>) -> Unit = { showSuccessBuy ->
    showSuccessBuy.value = false
}
