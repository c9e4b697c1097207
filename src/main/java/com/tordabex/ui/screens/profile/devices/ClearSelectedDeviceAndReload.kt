package com.tordabex.ui.screens.profile.devices

import androidx.compose.runtime.MutableState
import com.tordabex.model.UserDevice

internal class ClearSelectedDeviceAndReload(
	private val viewModel: DevicesViewModel,
	private val selectedDeviceForManage: MutableState<UserDevice?>
) : () -> Unit {
	override fun invoke() {
		// Selection is cleared first, so nothing stays selected while devices reload.
		selectedDeviceForManage.value = null
		viewModel.loadDevices()
	}
}
