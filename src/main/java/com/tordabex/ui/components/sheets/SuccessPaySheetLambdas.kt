package com.tordabex.ui.components.sheets

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

// Content of the "continue" button on the successful payment sheet.
internal val successPayButtonLabel: @Composable (RowScope.() -> Unit) = 
    @androidx.compose.runtime.Composable fun RowScope.() {
        // The Long is packed ARGB 0xFFFFFFFF, opaque white. The bare Modifier keeps the label
        // content-sized, so the caller's row decides its placement.
        androidx.compose.material3.Text(text = androidx.compose.ui.res.stringResource(
            com.tordabex.R.string.continue_next
), modifier = androidx.compose.ui.Modifier, color = androidx.compose.ui.graphics.Color(4294967295L), fontSize = 13.sp, fontWeight = androidx.compose.ui.text.font.FontWeight.Bold)
    }
