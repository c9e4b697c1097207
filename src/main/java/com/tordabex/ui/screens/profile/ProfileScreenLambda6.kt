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
 * This is the share button label. It uses the same 14.sp medium typography as the other profile
 * labels, and only its color differs.
 */
@Suppress("ktlint:standard:filename", "ClassName", "MatchingDeclarationName")
internal val ProfileScreenLambda6: @Composable (RowScope.() -> Unit) = {
            Text(
                text = stringResource(R.string.profile_share_btn_label),
                color = Color(0xFF108569),
                fontWeight = FontWeight.Medium,
                fontSize = 14.sp,
            )
        }
