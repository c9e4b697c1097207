package com.tordabex

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.tordabex.ui.screens.notifications.NotificationsScreen

/**
 * Destination content that ignores its back stack entry and always shows the notifications screen.
 */
internal val lambda1: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    NotificationsScreen()
}
