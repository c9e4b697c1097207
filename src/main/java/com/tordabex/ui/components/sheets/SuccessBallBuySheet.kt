/*
 * Shows a success confirmation as one vertical column: a bold centered header, a 70 dp success
 * icon, a description worded for one day or several, and a full-width button. The caller controls
 * dismissal through onHide, which only the button triggers.
 */
package com.tordabex.ui.components.sheets

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.tordabex.R
import com.tordabex.util.ext.getBottomNavHeight

@Composable
fun SuccessBallPaySheet(days: Int, onHide: () -> Unit) {
    val context = LocalContext.current
    // The bottom padding adds the navigation bar height, given by getBottomNavHeight() and read as
    // dp, so the content clears that bar. The fixed 20/10 dp padding sits inside it.
    Column(
        modifier = Modifier
            .padding(bottom = context.getBottomNavHeight().dp)
            .padding(horizontal = 20.dp, vertical = 10.dp)
    ) {
        Text(
            text = stringResource(R.string.success_buy_ball_header,),
            fontWeight = FontWeight.Bold,
            fontSize = 16.sp,
            color = Color.White,
            modifier = Modifier.fillMaxWidth(),
            textAlign = TextAlign.Center
        )
        // The icon is centered with the column's align. Both texts are centered instead by filling
        // the width and using centered text alignment.
        Image(
            painter = painterResource(id = R.drawable.ic_success_pay),
            contentDescription = "Success pay icon",
            modifier = Modifier
                .padding(top = 30.dp, bottom = 30.dp)
                .size(70.dp)
                .align(Alignment.CenterHorizontally)
        )
        // Only exactly 1 selects the singular resource. Every other value, including 0 or
        // negatives, selects the plural one. For example, days = 3 formats the plural string with
        // 3, using String.format with the default locale.
        val descText = if (days == 1) {
            String.format(stringResource(R.string.success_buy_ball_desc_day,), days)
        } else {
            String.format(stringResource(R.string.success_buy_ball_desc_days,), days)
        }
        Text(
            text = descText,
            fontSize = 13.sp,
            color = Color.White,
            lineHeight = 15.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth()
        )

        // The click only forwards to onHide; this composable keeps no state of its own.
        Button(
            onClick = { onHide() },
            contentPadding = PaddingValues(horizontal = 24.dp, vertical = 11.dp),
            shape = RoundedCornerShape(10.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = Color(0xFF269BDA)
            ),
            modifier = Modifier
                .padding(top = 20.dp)
                .fillMaxWidth()
        ) {
            // The text does not fill the row, so the enclosing RowScope decides its alignment.
            Text(text = stringResource(
                R.string.success_buy_ball_btn_label
            ), modifier = Modifier, color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        }
    }
}
