/*
 * Lays out a sheet as one vertical column: a centred bold title, a half-transparent line joining a
 * prefix string with the user's reset date as formatted by Util.formatDateFromResponse, an
 * 80%-opaque description and a full-width blue button. It holds no state of its own. It reads only
 * freeTrafficResetDate from the user, and the button hands control back through onBtnClick.
 */
package com.tordabex.ui.components.sheets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tordabex.R
import com.tordabex.model.User
import com.tordabex.util.Util
import com.tordabex.util.ext.getBottomNavHeight

/**
 * onBtnClick goes straight to the Button's onClick, so whatever the press should do, such as
 * closing the sheet, is decided by the caller. The date text is rebuilt from user on every
 * recomposition.
 */
@Composable
fun NoFreeTrafficSheet(
    user: User,
    onBtnClick: () -> Unit
) {
    // The context is needed only for getBottomNavHeight, whose number is turned into dp for the
    // bottom padding.
    val context = LocalContext.current
    
    // Padding modifiers add up in order: the bottom-nav height first, then 10dp vertical and 20dp
    // horizontal. With a nav height of 48, the button ends 58dp above the sheet's bottom edge, and
    // the content keeps clear of the navigation bar.
    Column(
        modifier = Modifier
            .padding(bottom = context.getBottomNavHeight().dp)
            .padding(horizontal = 20.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Title
        Text(
            text = stringResource(R.string.all_free_traffic_used_header),
            modifier = Modifier.fillMaxWidth(),
            color = Color(0xFFFFFFFF),
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
        
        // Subtitle (reset date)
        Text(
            text = "${stringResource(R.string.all_free_traffic_used_reset_date_prefix)} ${Util.formatDateFromResponse(user.freeTrafficResetDate)}",
            modifier = Modifier
                .padding(top = 10.dp)
                .fillMaxWidth()
                .alpha(0.5f),
            color = Color(0xFFFFFFFF),
            fontSize = 12.sp,
            lineHeight = 14.sp,
            textAlign = TextAlign.Center
        )
        
        // Description
        Text(
            text = stringResource(R.string.all_free_traffic_used_desc),
            modifier = Modifier
                .padding(top = 25.dp)
                .fillMaxWidth()
                .alpha(0.8f),
            color = Color(0xFFFFFFFF),
            fontSize = 13.sp,
            lineHeight = 15.sp
        )
        
        // Button
        Button(
            onClick = onBtnClick,
            modifier = Modifier
                .padding(top = 20.dp)
                .fillMaxWidth(),
            shape = RoundedCornerShape(10.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = Color(0xFF269BDA)
            ),
            contentPadding = PaddingValues(horizontal = 24.dp, vertical = 11.dp)
        ) {
            // With the bare Modifier, placement inside the row is left to the caller.
            Text(text = stringResource(
                R.string.all_free_traffic_used_btn_label
            ), modifier = Modifier, color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        }
    }
}
