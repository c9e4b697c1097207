package com.tordabex.ui.components.sheets

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

// Content of the button on the successful ball purchase sheet.
internal val successBallBuyButtonLabel: @Composable (RowScope.() -> Unit) = 
    @androidx.compose.runtime.Composable fun RowScope.() {
        // Color(4294967295L) is 0xFFFFFFFF, opaque white. The text does not fill the row, so the
        // enclosing RowScope decides its alignment.
        androidx.compose.material3.Text(text = androidx.compose.ui.res.stringResource(
            com.tordabex.R.string.success_buy_ball_btn_label
), modifier = androidx.compose.ui.Modifier, color = androidx.compose.ui.graphics.Color(4294967295L), fontSize = 13.sp, fontWeight = androidx.compose.ui.text.font.FontWeight.Bold)
    }
