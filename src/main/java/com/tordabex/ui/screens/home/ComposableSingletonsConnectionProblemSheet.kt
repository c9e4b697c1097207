package com.tordabex.ui.screens.home

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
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

/**
 * Holds the connection problem button content as a single shared lambda in an object, so it is
 * allocated once and reused on every recomposition. The 16 dp icon is followed by a label padded 8
 * dp from it.
 */
internal object `ComposableSingletons$ConnectionProblemSheetKt` {

    // Content of the "connection problem" button: icon followed by the label
    internal val lambda_1: @Composable RowScope.() -> Unit = {
        Image(
            painter = painterResource(R.drawable.ic_connect_problem_octagon),
            contentDescription = "Connect Problem Button Icon",
            modifier = Modifier.size(16.dp),
        )
        Text(
            text = stringResource(R.string.connection_problem_write),
            color = Color.White,
            modifier = Modifier.padding(start = 8.dp),
            fontSize = 13.sp,
        )
    }
}
