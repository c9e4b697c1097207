package com.tordabex.ui.screens.sub

import androidx.navigation.PopUpToBuilder

/**
 * Keeps the popped entries' state so a later restoreState navigation can bring it back.
 */
val popUpToSaveState: PopUpToBuilder.() -> Unit = {
    saveState = true
}
