package com.tordabex.ui.screens.profile

import androidx.compose.runtime.MutableState

internal class ProfileReloadDevicesAction(
    private val showSetPrimaryDevice: MutableState<Boolean>,
    private val viewModel: ProfileViewModel,
) : () -> Unit {
    override fun invoke() {
        // The primary-device selector is hidden before the device list reloads.
        showSetPrimaryDevice.value = false
        viewModel.reloadDevices()
    }
}
