package com.tordabex.ui.screens.servers

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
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
import com.tordabex.util.Util
import com.tordabex.util.ext.getServerFlag
import java.time.Instant

// One server row with its flag, name and signal; dimmed when there is no active subscription.
@Composable
fun ServerItem(serverCountry: ServerCountry, navController: NavController) {
	val viewModel = hiltViewModel<ServersViewModel>()
	val subscription by viewModel.subscription.collectAsState(null)

	val context = LocalContext.current
	var color: Int
	// Highlighted only for a paid selection of this country; a null or free selection compares
	// unequal to false and stays unhighlighted.
	if (viewModel.selectedServer?.country == serverCountry.country && viewModel.selectedServer?.free == false) {
		// ARGB ints whose only difference is the alpha byte, so the selected row is a stronger
		// tint of the same colour.
		color = 653655039 //0x26F5FBFF
	} else {
		color = 234224639 //0x0DF5FBFF
	}

	val animatedColor by animateColorAsState(
		targetValue = Color(
			color
		), label = ""
	)

	var   flag = context.getServerFlag(serverCountry)

	Row(
		modifier = Modifier
			.padding(top = 25.dp)
			.fillMaxWidth()
			.height(60.dp)
			.clickable(onClick = {
				if (viewModel.checkSub()) {
					viewModel.selectServer(serverCountry)
					navController.popBackStack()
				}

			})
			.background(color = animatedColor, shape = RoundedCornerShape(12.dp))
			.padding(horizontal = 18.dp, vertical = 12.dp)
			.alpha(
				if (subscription != null) {
					// Dimmed at 0.4 when there is no subscription or its expiry is already past;
					// an expiry that parses to null leaves the row fully opaque.
					val expAt = Util.getInstantFromDateString(subscription?.expiredAt)
					if (expAt != null && expAt.isBefore(Instant.now())) {
						0.4f
					} else {
						1f
					}
				} else 0.4f
			),
		verticalAlignment = Alignment.CenterVertically,
		horizontalArrangement = Arrangement.SpaceBetween
	) {
		Row(
			verticalAlignment = Alignment.CenterVertically,
			horizontalArrangement = Arrangement.Start
		) {
			// Falls back to the no-flag icon when no flag is found for the country.
			val painter = rememberDrawablePainter(
				drawable = if (flag != null) flag else context.getDrawable(
					R.drawable.ic_no_flag
				)
			)
			Image(
				painter = painter,
				contentDescription = "Server flag",
				modifier = Modifier
					.size(29.dp)
			)
			Text(
				text = serverCountry.country,
				modifier = Modifier.padding(start = 12.dp),
				color = Color.White,
				fontSize = 13.sp
			)
		}

		ServerSignal(serverCountry.ping)
	}
}
