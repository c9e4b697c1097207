/*
 * Screen state for QR scanning: whether a scan is accepted, and whether one succeeded.
 */
package com.tordabex.ui.screens.profile.qrscan

data class QrScanUIState(
    val canScan: Boolean = true,
    val success: Boolean = false
)
