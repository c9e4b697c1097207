/*
 * Shows a full-screen dark panel for a failed load: a bold header, a dimmed centered description
 * and a full-width reload button, stacked in one Column. The screen keeps no state and only passes
 * button taps to the caller's onBtnClick, so any retry logic belongs to the caller.
 */
package com.tordabex.ui.screens.failstart

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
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

@Composable
fun FailStartScreen(onBtnClick: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize().background(color = Color(0xFF101010)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The Column is top-aligned, so this 350dp top padding sets where the whole group sits
        // vertically, and the text and button below follow it.
        Text(
            stringResource(id = R.string.fail_load_screen_header),
            Modifier.padding(start = 20.dp, top = 350.dp, end = 20.dp)
                .align(Alignment.CenterHorizontally),
            color = Color.White,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 22.sp
        )

        // align centers the text's box within the Column, while TextAlign.Center centers each
        // wrapped line inside that box.
        Text(
            stringResource(id = R.string.fail_load_screen_desc),
            Modifier.padding(start = 20.dp, top = 30.dp, end = 20.dp)
                .align(Alignment.CenterHorizontally),
            color = Color.White.copy(alpha = 0.7f),
            fontSize = 15.sp,
            textAlign = TextAlign.Center,
            lineHeight = 15.sp
        )

        // Both colors use the same blue. The container is drawn at 10% alpha, so it shows as a
        // faint tint of the label color over the dark background.
        Button(
            { onBtnClick() },
            Modifier.fillMaxWidth()
                .padding(start = 20.dp, top = 30.dp, end = 20.dp).height(42.dp),
            shape = RoundedCornerShape(16.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = Color(0xFF075F9E).copy(0.1f),
                contentColor = Color(0xFF075F9E)
            ),
            contentPadding = PaddingValues(horizontal = 24.dp)

        ) {
            // Button content runs in a RowScope, which is why CenterVertically is the alignment
            // available here.
            Text(
                stringResource(id = R.string.fail_load_screen_reload_btn_label),
                Modifier.align(Alignment.CenterVertically),
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 14.sp
            )
        }
    }
}
