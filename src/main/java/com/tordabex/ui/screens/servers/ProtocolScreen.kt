package com.tordabex.ui.screens.servers

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.tordabex.R

/**
 * Row content for a button: bold 13sp label, and the FF alpha byte keeps the blue fully opaque.
 */
internal val calculateButtonContent: @Composable RowScope.() -> Unit =
    {
        Text(
            text = stringResource(R.string.protocol_calculate_btn_label),
            modifier = Modifier,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            color = Color(0xFF2DB5FF),
        )
    }
