package com.tordabex.ui.screens.profile.referral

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
 * A RowScope extension, so it only fits Row-based slots such as button content; colour and size
 * ignore the theme.
 */
internal val referralBonusBuyLabel: @Composable RowScope.() -> Unit = { Text(
    text = stringResource(R.string.referral_bonus_buy),
    modifier = Modifier,
    color = Color(0xFF2DB5FF),
    fontSize = 13.sp,
    fontWeight = FontWeight.Bold
) }
