package com.tordabex.ui.screens.profile.devices

/**
 * No-op default action for [DeviceItem].
 */
internal object DeviceItemNoOp : () -> Unit {
	/**
	 * One shared instance; invoking it does nothing.
	 */
	override fun invoke() {}
}
