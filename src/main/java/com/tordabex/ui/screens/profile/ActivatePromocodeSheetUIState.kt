/*
 * Immutable flags tracking a promo code activation's progress and outcome, all false by default.
 */
package com.tordabex.ui.screens.profile

data class ActivatePromocodeSheetUIState(
    val alreadyUsed: Boolean = false,
    val useError: Boolean = false,
    val activatingPromo: Boolean = false,
    val success: Boolean = false,
)
