/*
 * Enumerates toast kinds: error, success, info, and a separate NONE value.
 */
package com.tordabex.ui.components

enum class ToastType {
    ERROR,
    SUCCESS,
    INFO,
    NONE,
}
