package com.tordabex.ui.screens.servers

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.google.accompanist.drawablepainter.rememberDrawablePainter
import com.tordabex.R
import com.tordabex.model.ServerCountry
import com.tordabex.ui.components.ServerSignal
import com.tordabex.util.ext.getServerFlag

// Draws one free-server row: the flag, the country name, the signal strength and a traffic bar.
@Composable
fun FreeServerItem(serverCountry: ServerCountry,navController: NavController) {
    val context = LocalContext.current
    // Every row gets the same ViewModel instance from the current ViewModelStoreOwner, so rows
    // share one selection.
    val serversViewModel = hiltViewModel<ServersViewModel>()
    // The row is highlighted only when the selected server has this row's country and is itself
    // free. A paid server with the same country keeps the dim default tint.
    val bgColor = animateColorAsState(
        if (serversViewModel.selectedServer?.country == serverCountry.country) {
            if (serversViewModel.selectedServer?.free == true) Color(0x26F5FBFF) else Color(0x0DF5FBFF)
        } else Color(0x0DF5FBFF),
        label = ""
    )
    // The user is null until the first emission, so the bar starts empty.
    val user by serversViewModel.user.collectAsState(initial = null)

    Row(
        modifier = Modifier
            .padding(top = 25.dp)
            .fillMaxWidth()
            .clickable {
                // The selection is recorded before the screen is popped, so the previous screen
                // sees the new server when it returns.
                serversViewModel.selectServer(serverCountry)
                navController.popBackStack()
            }
            .background(
                bgColor.value,
                RoundedCornerShape(12.dp)
            )
            .padding(vertical = 12.dp, horizontal = 18.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Countries with no flag drawable show a generic placeholder.
        val flag = context.getServerFlag(serverCountry) ?: context.getDrawable(R.drawable.ic_no_flag)
        Image(
            rememberDrawablePainter(flag),
            "Server flag",
            modifier = Modifier.size(29.dp)
        )
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    serverCountry.country,
                    color = Color(0xFFFFFFFF),
                    fontSize = 13.sp
                )
                // The ping value is used directly as the signal level.
                ServerSignal(signalLevel = serverCountry.ping)
            }
            Box(
                modifier = Modifier
                    .padding(top = 9.dp)
                    .fillMaxWidth()
                    .height(6.dp)
                    .background(
                        Color(0x33F5FBFF),
                        RoundedCornerShape(5.dp)
                    )
            ) {
                // Share of the free traffic already used; a NaN result (0 / 0) shows an empty bar
                val progress = (user?.freeTrafficUsed?.takeIf { it > 0.0 }?.toFloat() ?: 0f)
                    .div(user?.freeTrafficLimit?.takeIf { it > 0.0 }?.toFloat() ?: 0f)
                    .takeIf { !it.isNaN() } ?: 0f
                // The bar width is capped at full. With used 250 and limit 1000 it fills a
                // quarter. Used above the limit, or a positive used with a zero limit (x / 0 gives
                // Infinity), fills the whole bar. Zero or negative values give an empty bar.
                Box(
                    modifier = Modifier
                        .fillMaxHeight()
                        .fillMaxWidth(if (progress > 1f) 1f else progress)
                        .background(
                            Brush.horizontalGradient(
                                0.33f to Color(0xFF4DB8FF),
                                0.66f to Color(0xFF853CC6),
                                1f to Color(0xFFDD5887)
                            ),
                            RoundedCornerShape(5.dp)
                        )
                )
            }
        }
    }
}
