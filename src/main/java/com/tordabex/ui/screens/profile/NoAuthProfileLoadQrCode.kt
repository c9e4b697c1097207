package com.tordabex.ui.screens.profile

/**
 * Only forwards to loadQrCode; it adds no checks of its own.
 */
internal fun loadQrCodeOnNoAuth(viewModel: ProfileViewModel) {
    viewModel.loadQrCode()
}
