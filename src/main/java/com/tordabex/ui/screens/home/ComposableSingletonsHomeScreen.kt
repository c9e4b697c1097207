package com.tordabex.ui.screens.home

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tordabex.R
import com.tordabex.connection.ConnectionServiceState

/**
 * Shared lambdas for the home screen, allocated once in this object. The first two receive the
 * connection state from AnimatedContent. Only CONNECTED picks the connected shield and label, and
 * every other state falls back to the "no connected" variants. The third only wraps
 * ConnectionProblemSheet for a ColumnScope slot.
 */
internal object `ComposableSingletons$HomeScreenKt` {

    // Shield icon reflecting the current connection state
    internal val lambda_1: @Composable AnimatedContentScope.(ConnectionServiceState) -> Unit = {
        Image(
            painter = painterResource(
                id = if (it == ConnectionServiceState.CONNECTED)
                    R.drawable.ic_connected_shield
                else
                    R.drawable.ic_no_connected_shield
            ),
            contentDescription = "Shield icon",
            modifier = Modifier
                .padding(end = 10.dp)
                .size(14.dp)
        )
    }

    // Upper-cased connection status label
    internal val lambda_2: @Composable AnimatedContentScope.(ConnectionServiceState) -> Unit = {
        Text(
            text = (if (it == ConnectionServiceState.CONNECTED)
                stringResource(R.string.connection_status_connected)
            else
                stringResource(R.string.connection_status_no_connected)).uppercase(),
            color = Color.White,
            fontSize = 13.sp
        )
    }

    // Content of the connection problem bottom sheet
    internal val lambda_3: @Composable ColumnScope.() -> Unit = {
        ConnectionProblemSheet()
    }
}
