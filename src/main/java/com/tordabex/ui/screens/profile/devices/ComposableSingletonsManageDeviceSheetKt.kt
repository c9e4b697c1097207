package com.tordabex.ui.screens.profile.devices

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import com.tordabex.R

/**
 * fillMaxWidth stretches the text across the row, so TextAlign.Center centers it, also when it
 * wraps.
 */
object ComposableSingletonsManageDeviceSheetKt {

	// Label of the "make primary" button.
	@JvmField
    internal val lambda_1: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.manage_device_make_primary),
            modifier = Modifier.fillMaxWidth(),
            color = Color(0xFF2DB5FF),
            fontSize = 15.sp,
            textAlign = TextAlign.Center,
        )
    }
}
