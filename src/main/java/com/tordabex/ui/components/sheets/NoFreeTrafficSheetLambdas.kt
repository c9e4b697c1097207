package com.tordabex.ui.components.sheets

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

// Content of the button on the "all free traffic used" sheet.
internal val noFreeTrafficButtonLabel: @Composable (RowScope.() -> Unit) = 
    @androidx.compose.runtime.Composable fun RowScope.() {
        // 4294967295L is 0xFFFFFFFF as packed ARGB, which is opaque white. With the bare Modifier,
        // placement inside the row is left to the caller.
        androidx.compose.material3.Text(text = androidx.compose.ui.res.stringResource(
            com.tordabex.R.string.all_free_traffic_used_btn_label
), modifier = androidx.compose.ui.Modifier, color = androidx.compose.ui.graphics.Color(4294967295L), fontSize = 13.sp, fontWeight = androidx.compose.ui.text.font.FontWeight.Bold)
    }
