package com.tordabex.ui.components.sheets

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

// Content of the button that accepts the trial activation.
internal val activateTrialAcceptButtonLabel: @Composable (RowScope.() -> Unit) = 
    @androidx.compose.runtime.Composable fun RowScope.() {
        // Filling the row width lets TextAlign.Center center the label across the whole button;
        // the Long is packed ARGB, and its 0xFF alpha makes it opaque.
        androidx.compose.material3.Text(text = androidx.compose.ui.res.stringResource(
            com.tordabex.R.string.activate_trial_accept
), modifier = androidx.compose.ui.Modifier.fillMaxWidth(), color = androidx.compose.ui.graphics.Color(4281185791L), fontSize = 15.sp, textAlign = androidx.compose.ui.text.style.TextAlign.Center)
    }
