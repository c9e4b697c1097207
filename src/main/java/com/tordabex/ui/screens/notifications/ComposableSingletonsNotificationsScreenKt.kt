package com.tordabex.ui.screens.notifications

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.tordabex.util.Util

/**
 * Holds the grid's bottom-spacer lambda as one shared instance, so every use reads the same
 * object.
 */
internal object ComposableSingletonsNotificationsScreenKt {
  // Bottom spacer that keeps the last grid items clear of the bottom navigation bar
  internal val `lambda-1`: @Composable LazyGridItemScope.() -> Unit = {
    Spacer(modifier = Modifier.height(Util.getBottomNavHeight() + 20.dp).fillMaxWidth())
  }
}
