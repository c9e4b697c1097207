/*
 * Immutable flags for QR code loading progress and failure, both false by default.
 */
package com.tordabex.ui.screens.profile

data class ProfileUIState(
    val loadingQrCode: Boolean = false,
    val loadQrCodeError: Boolean = false,
)
