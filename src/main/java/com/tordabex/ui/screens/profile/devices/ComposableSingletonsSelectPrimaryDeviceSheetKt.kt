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
 * Same style as the make primary label (15sp, full width, centered), so both sheets' buttons
 * match.
 */
object ComposableSingletonsSelectPrimaryDeviceSheetKt {

	// Label of the confirm button of the primary device selection sheet.
	@JvmField
    internal val lambda_1: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.select_primary_device_btn_label),
            modifier = Modifier.fillMaxWidth(),
            color = Color(0xFF2DB5FF),
            fontSize = 15.sp,
            textAlign = TextAlign.Center,
        )
    }
}
