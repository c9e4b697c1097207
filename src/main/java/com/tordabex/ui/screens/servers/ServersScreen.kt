package com.tordabex.ui.screens.servers

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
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

/**
 * The Boolean is the loading flag; the AnimatedContentScope receiver lets AnimatedContent swap
 * spinner and label.
 */
internal val trialButtonContent: @Composable AnimatedContentScope.(Boolean) -> Unit =
    { loading ->
        if (loading) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top,
            ) {
                // The 13dp spinner roughly matches the 13sp label, so the button size changes
                // little while loading.
                CircularProgressIndicator(
                    modifier = Modifier.size(13.dp),
                    color = Color.White,
                    strokeWidth = 2.dp,
                    trackColor = Color.Transparent,
                )
            }
        } else {
            // fillMaxWidth with centred text keeps the label centred, as the Row centres the
            // spinner.
            Text(
                modifier = Modifier.fillMaxWidth(),
                text = stringResource(R.string.servers_trial_button_btn_label),
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
                color = Color.White,
                textAlign = TextAlign.Center,
            )
        }
    }
