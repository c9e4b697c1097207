@file:JvmName("ServersScreenKt")

package com.tordabex.ui.screens.servers

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.tordabex.R
import com.tordabex.model.ServerCountry
import com.tordabex.model.User
import com.tordabex.model.UserSubscription

// The premium label and the private helpers that read values from screen state.
private fun serversScreenIsFavoritePressed(
    isFavoritePressedState: State<Boolean>
): Boolean {
    // Reading value during composition registers the read, so the composable calling this
    // recomposes whenever the state changes. The other helpers below work the same way.
    return isFavoritePressedState.value
}

private fun serversScreenContentIsSearchActive(
    isSearchActiveState: State<Boolean>
): Boolean {
    return isSearchActiveState.value
}

private fun serversScreenContentRegularServers(
    regularServersState: State<List<ServerCountry>>
): List<ServerCountry> {
    return regularServersState.value
}

private fun serversScreenContentPremiumServers(
    premiumServersState: State<List<ServerCountry>>
): List<ServerCountry> {
    return premiumServersState.value
}

private fun serversScreenContentGroupedVipServers(
    groupedVipServersState: State<List<ServerCountry>>
): List<ServerCountry> {
    return groupedVipServersState.value
}

private fun serversScreenContentUser(
    userState: State<User>
): User {
    return userState.value
}

private fun serversScreenContentSubscription(
    subscriptionState: State<UserSubscription>
): UserSubscription {
    return subscriptionState.value
}

private fun serverItemSubscription(
    subscriptionState: State<UserSubscription>
): UserSubscription {
    return subscriptionState.value
}

private fun freeServerItemUser(
    userState: State<User>
): User {
    return userState.value
}

/**
 * Tapping the pill pops the current destination before navigating to "SUB", so Back from "SUB"
 * skips this screen.
 */
@Composable
fun PremiumLabel(navController: NavController) {
    // Modifier order matters here. The start padding is an outer margin, and the 16dp padding sits
    // inside the gradient. Clickable comes last, so only the area inside that inner padding takes
    // taps. Gradient stops are fractions of the box width, listed in ascending order.
    Box(modifier = Modifier
            .padding(start = 10.dp)
            .background(
                brush = Brush.horizontalGradient(
                    *arrayOf(
                        0.0f to Color(0xFFFF5C4D),
                        0.25f to Color(0xFFEB469F),
                        0.72f to Color(0xFF8341EF),
                        1.0f to Color(0xFF3F68F9)
                    )
                ),
                shape = RoundedCornerShape(30.dp)
            )
            .padding(horizontal = 16.dp)
            .clickable { navController.popBackStack(); navController.navigate("SUB") { } }
    ) {
        Text(text = stringResource(R.string.server_premium_tip), color = Color(0xFFFFFFFF), fontSize = 11.sp)
    }
}
