package com.tordabex.ui.screens.profile.devices

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tordabex.R

/**
 * Content runs in RowScope, so the 17dp icon and the label sit side by side; the label's 10dp
 * start padding is the only gap between them.
 */
object ComposableSingletonsDevicesScreenKt {

    // Content of the "clean other sessions" button: icon followed by its label.
	@JvmField
    internal val lambda_1: @Composable RowScope.() -> Unit = {
        Image(
            painter = painterResource(R.drawable.ic_devices_clean_all),
            contentDescription = "Button Icon",
            modifier = Modifier.size(17.dp),
        )
        Text(
            text = stringResource(R.string.devices_clean),
            modifier = Modifier.padding(start = 10.dp),
            color = Color(0xFFB3331E),
            fontSize = 13.sp,
        )
    }
}
