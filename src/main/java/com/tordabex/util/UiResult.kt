package com.tordabex.util

/**
 * A message for the screen and whether it is shown.
 */
data class UiResult(
    val text: String,
    val state: Boolean,
)
