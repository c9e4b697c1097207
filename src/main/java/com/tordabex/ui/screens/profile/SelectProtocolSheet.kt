/*
 * Renders the protocol-selection sheet for the profile screen: a centred bold header, a
 * description and a dark rounded panel, inset above the bottom navigation bar.
 */
package com.tordabex.ui.screens.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.tordabex.R
import com.tordabex.util.ext.getBottomNavHeight

@Composable
fun SelectProtocolSheet() {
    // hiltViewModel returns the ProfileViewModel held by the nearest ViewModelStoreOwner.
    val parentViewModel: ProfileViewModel = hiltViewModel()
    val context = LocalContext.current

    // The first padding lifts content by the bottom navigation height, treated as a dp count; the
    // second adds 20dp sides and 10dp top and bottom.
    Column(modifier = Modifier
        .padding(bottom = context.getBottomNavHeight().dp)
        .padding(horizontal = 20.dp, vertical = 10.dp),
    ) {
        Text(
            text = stringResource(R.string.select_protocol_header),
            modifier = Modifier.fillMaxWidth(),
            fontSize = 17.sp,
            fontWeight = FontWeight.Bold,
            color = Color.White,
            textAlign = TextAlign.Center
        )
        Text(
            text = stringResource(R.string.select_protocol_desc),
            modifier = Modifier.padding(top = 15.dp),
            fontSize = 13.sp,
            lineHeight = 15.sp,
            color = Color.White
        )
        // Modifier order matters: the 15dp top padding precedes background, so it stays outside
        // the dark fill, while the 10dp horizontal padding follows it, insetting children inside
        // the rounded panel.
        Column(modifier = Modifier
            .fillMaxWidth()
            .padding(top = 15.dp)
            .background(color = Color(0xFF2E2D2D), shape = RoundedCornerShape(10.dp))
            .padding(horizontal = 10.dp),
        ) {

        }
    }
}
