package com.tordabex.ui.screens.profile

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tordabex.R

// Restore button content: a small spinner while restoring, the label otherwise.
@Suppress("ktlint:standard:filename", "ClassName", "MatchingDeclarationName")
internal val ProfileScreenLambda5: @Composable (AnimatedContentScope.(Boolean) -> Unit) = { restoring: Boolean ->
            if (restoring) {
                // The centered Row keeps the spinner in the middle of the space the label
                // occupied.
                Row(
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.Center,
                ) {
                    // The spinner is 14.dp to match the 14.sp label, which keeps the button size
                    // close while swapping. The transparent track leaves only the arc, drawn in
                    // the label's color.
                    CircularProgressIndicator(
                        modifier = Modifier.size(14.dp),
                        trackColor = Color.Transparent,
                        color = Color(0xFF5FBEC2),
                        strokeWidth = 2.dp,
                    )
                }
            } else {
                // It uses the same color as the spinner, so the swap keeps the button's hue.
                Text(
                    text = stringResource(R.string.profile_premium_restore_btn_label),
                    color = Color(0xFF5FBEC2),
                    fontWeight = FontWeight.Medium,
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center,
                )
            }
        }
