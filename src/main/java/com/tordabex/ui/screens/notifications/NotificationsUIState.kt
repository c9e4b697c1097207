/*
 * Screen state; loadingError is set when a direct fetch fails.
 */
package com.tordabex.ui.screens.notifications

internal data class NotificationsUIState(
  val loadingError: Boolean = false,
)
