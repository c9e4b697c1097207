/*
 * Draws a shimmering placeholder box. An infinite transition moves a value back and forth between
 * -1.5 and 1.5. That value shifts the start point of a faint two-colour linear gradient across the
 * screen width, and the gradient fills a rounded background behind an empty Row.
 */
package com.tordabex.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp

@Composable
fun Skeleton(
    modifier: Modifier
) {
    val infiniteTransition = rememberInfiniteTransition("shimmer")
    // The 500 ms linear tween with RepeatMode.Reverse sweeps the value forward and then back at
    // constant speed, so the shimmer swings smoothly instead of jumping back to its start.
    val animatedValue by infiniteTransition.animateFloat(
        initialValue = -1.5f,
        targetValue = 1.5f,
        animationSpec = infiniteRepeatable(tween(500, easing = LinearEasing), RepeatMode.Reverse),
        label = "shimmer"
    )
    // The Row has no children, so its size comes entirely from the caller's modifier.
    Row(
        modifier = modifier
            .background(
                brush = Brush.linearGradient(
                    colors = listOf(
                        Color(0x26F5FBFF),
                        Color(0x0DF5FBFF)
                    ),
                    start = Offset(LocalConfiguration.current.screenWidthDp.toFloat() * animatedValue, 0f),
                ),
                shape = RoundedCornerShape(12.dp)
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {}
}
