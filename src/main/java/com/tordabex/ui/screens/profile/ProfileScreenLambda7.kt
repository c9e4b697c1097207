package com.tordabex.ui.screens.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.tordabex.R

/**
 * This is the rate button label, with the same typography as the share label. Its distinct color
 * is the only style difference.
 */
@Suppress("ktlint:standard:filename", "ClassName", "MatchingDeclarationName")
internal val ProfileScreenLambda7: @Composable (RowScope.() -> Unit) = {
            Text(
                text = stringResource(R.string.profile_rate_btn_label),
                color = Color(0xFFEEA447),
                fontWeight = FontWeight.Medium,
                fontSize = 14.sp,
            )
        }
