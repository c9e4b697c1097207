package com.tordabex.ui.components.sheets

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

// Content of the button on the successful trial use sheet.
internal val successTrialUseButtonLabel: @Composable (RowScope.() -> Unit) = 
    @androidx.compose.runtime.Composable fun RowScope.() {
        // 4294967295L packs to 0xFFFFFFFF ARGB, opaque white. No width modifier is applied, so
        // horizontal placement comes from the surrounding row.
        androidx.compose.material3.Text(text = androidx.compose.ui.res.stringResource(
            com.tordabex.R.string.success_trial_use_btn_label
), modifier = androidx.compose.ui.Modifier, color = androidx.compose.ui.graphics.Color(4294967295L), fontSize = 13.sp, fontWeight = androidx.compose.ui.text.font.FontWeight.Bold)
    }
