package com.tordabex.ui.screens.profile.auth

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Holds the lambda in one shared instance, so every caller gets the same object instead of a new
 * one on each recomposition.
 */
object ComposableSingletonsEmailAuthScreenKt {

    // Continue button content: a spinner while loading, the label otherwise.
	@JvmField
    internal val lambda_1: @Composable AnimatedContentScope.(Boolean) -> Unit = { isLoading: Boolean ->
        Row(
            modifier = Modifier.fillMaxHeight(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // The row aligns children to Top, so each child centers itself with
            // align(CenterVertically); fillMaxHeight keeps the row height the same whether the
            // spinner or the label is shown.
            if (isLoading) {
                // The transparent track leaves only the moving arc visible.
                CircularProgressIndicator(
                    modifier = Modifier
                        .size(25.dp)
                        .align(Alignment.CenterVertically),
                    color = Color.Black,
                    strokeWidth = 2.dp,
                    trackColor = Color.Transparent,
                )
            } else {
                // A line height equal to the font size adds no extra spacing around the label.
                Text(
                    text = "Продолжить",
                    modifier = Modifier
                        .align(Alignment.CenterVertically),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 14.sp,
                )
            }
        }
    }
}
