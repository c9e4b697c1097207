package com.tordabex.ui.screens.servers

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.tordabex.R

@Composable
fun OptimalServer(navController: NavController) {
    val vm = hiltViewModel<ServersViewModel>()

    val optimalSelected = vm.optimalSelected
    // Both colours are the same near-white, at about 15% alpha (0x26) when selected and 5% (0x0D)
    // otherwise. The change between them is animated.
    val optimalBackColor = animateColorAsState(
        targetValue = if (optimalSelected) Color(0x26F5FBFF) else Color(0x0DF5FBFF),
        label = ""
    )
    // Modifier order matters: the top 25.dp padding sits outside the click and background areas,
    // so that gap is neither tappable nor tinted. The inner 18/12.dp padding comes after the
    // background, so the tint also covers it.
    Row(modifier = Modifier
        .padding(top = 25.dp)
        .fillMaxWidth()
        .height(60.dp)
        .clickable {
            // Records the choice before leaving, so the previous screen shows the updated
            // selection.
            vm.selectOptimal()
            navController.popBackStack()
        }
        .background(
            color = optimalBackColor.value,
            shape = RoundedCornerShape(12.dp)
        )
        .padding(horizontal = 18.dp, vertical = 12.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        Row(modifier = Modifier, horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            Image(
                painter = painterResource(id = R.drawable.ic_select_optimal_server),
                contentDescription = "Server flag",
                modifier = Modifier.size(29.dp)
            )
            Column(verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.Start) {
                // The line height equals the font size to keep the two lines compact. 13sp + 2dp +
                // 11sp is about 26 units, which fits the 36dp left after the 60dp height minus
                // 2×12dp padding.
                Text(text = stringResource(id = R.string.select_optimal_server_label), modifier = Modifier.padding(start = 12.dp), color = Color.White, fontSize = 13.sp, lineHeight = 13.sp
                )
                Text(text = stringResource(id = R.string.select_optimal_server_desc), modifier = Modifier.padding(top = 2.dp, start = 12.dp).alpha(0.5f), color = Color.White, fontSize = 11.sp, lineHeight = 11.sp
                )
            }
        }
    }
}
