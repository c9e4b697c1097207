/*
 * Draws a three-tab bottom bar (home, cart, profile) that follows the NavController's current
 * destination. A destination listener registered in a DisposableEffect writes two pieces of
 * Compose state: the current Routes value and whether the bar is shown. The alpha animations and
 * the visibility wrapper read that state when they recompose. Each tab click navigates by a route
 * string that must equal a Routes constant name, so the listener can map the new destination back
 * to a Routes value and highlight its tab.
 */
package com.tordabex.ui.components

import android.os.Build
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import androidx.navigation.NavGraph.Companion.findStartDestination
import com.tordabex.MainViewModel
import com.tordabex.R
import com.tordabex.util.Routes
import com.tordabex.util.Util
import com.tordabex.util.ext.getBottomNavHeight

@Composable
fun BottomNavBar(navController: NavController, viewModel: MainViewModel) {
    val context = LocalContext.current
    // Starts at NONE, so every icon is drawn at half alpha until the destination listener reports
    // a route it can map.
    var nowRoute by remember { mutableStateOf(Routes.NONE) }
    // Each tab's alpha animates toward 1f when its route is current and toward 0.5f otherwise;
    // going from HOME to PROFILE fades the home icon from 1 down to 0.5 while the profile icon
    // rises from 0.5 to 1.
    val homeAlphaAnim by animateFloatAsState(
        targetValue =
            if (nowRoute == Routes.HOME)
                1f
            else
                0.5f
        ,
        label = ""
    )
    val profileAlphaAnim by animateFloatAsState(
        targetValue =
            if (nowRoute == Routes.PROFILE)
                1f
            else
                0.5f
        ,
        label = ""
    )
    val assistantAlphaAnim by animateFloatAsState(
        targetValue =
            if (nowRoute == Routes.ASSISTANT)
                1f
            else
                0.5f
        ,
        label = ""
    )
    val subAlphaAnim by animateFloatAsState(
        targetValue =
            if (nowRoute == Routes.SUB)
                1f
            else
                0.5f
        ,
        label = ""
    )
    val user by viewModel.user.collectAsState(initial = null)
    // Hidden by default; only the destination listener turns it on, based on Util.needShowSheet
    // for the new route.
    var showSheet by remember {
        mutableStateOf<Boolean>(false)
    }
    // The constant key starts this effect only once while the bar stays in composition, so
    // recompositions do not register the destination listener again; it is removed when the bar
    // leaves composition.
    DisposableEffect(key1 = null) {
        // Runs on every destination change and writes the state that drives both the highlighted
        // tab and the bar's visibility.
        val listener = NavController.OnDestinationChangedListener { _, dest, _ ->
            // Определяем маршрут
            nowRoute = try {
                // A null route throws on the !!, and a route that is not exactly a Routes constant
                // name makes valueOf throw; both cases fall through to NONE, which leaves every
                // tab dimmed.
                Routes.valueOf(dest.route!!)
            } catch (e: Exception) {
                Routes.NONE
            }
            // Решаем, показывать ли Sheet
            if (dest.route != null)
                // A destination without a route leaves showSheet as it was, so the bar keeps its
                // previous visibility.
                showSheet = Util.needShowSheet(route = dest.route!!)
        }
        navController.addOnDestinationChangedListener(listener)
        onDispose { navController.removeOnDestinationChangedListener(listener) }
    }
    AnimatedVisibility(
        visible = showSheet,
        enter = fadeIn(),
        exit = fadeOut()
    ) {
        if (showSheet) {
            val density = LocalDensity.current
            // On API 35 and later the bar is lifted by getBottomNavHeight(), a pixel value
            // converted with the current density; for example, 132 px at density 2.75 gives 48 dp.
            // Older versions add no padding.
            val bottomPadding =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    val bottomPadding = context.getBottomNavHeight()
                    with(density) { bottomPadding.toDp() }
                } else {
                    0.dp
                }
            // Order matters here: the bottom padding comes before the background, so the inset
            // area stays unpainted and the 50 dp dark strip sits above it.
            val navModifier = Modifier
                .padding(bottom = bottomPadding)
                .fillMaxWidth()
                .height(50.dp)
                .background(color = Color(0xFF101010))
                .padding(horizontal = 0.dp, vertical = 0.dp)
                .animateContentSize()
            // All three children use weight(1f), so each takes an equal third of the width (120 dp
            // of a 360 dp screen, for example), and SpaceBetween has no leftover space to
            // distribute.
            Row(
                modifier = navModifier,
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Setting indication to null with a remembered interaction source removes the
                // ripple while the whole third stays clickable; a click does nothing when HOME is
                // already the current route.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .clickable(indication = null, onClick = {
                            if (nowRoute != Routes.HOME)
                                navController.navigate("HOME") {
                                    // Pops back to the graph's start destination and saves the
                                    // popped tab's state, so switching tabs never deepens the back
                                    // stack; launchSingleTop prevents a duplicate copy on top, and
                                    // restoreState brings back whatever was saved for the target
                                    // tab.
                                    popUpTo(navController.graph.findStartDestination().id) {
                                        saveState = true
                                    }
                                    launchSingleTop = true
                                    restoreState = true
                                }
                        }, interactionSource = remember {
                            MutableInteractionSource()
                        }),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.ic_nav_home),
                        contentDescription = "Bottom Nav Home",
                        modifier = Modifier
                            .alpha(homeAlphaAnim)
                            .size(24.dp)
                    )
                }
                // The cart icon navigates to the SUB route and is highlighted by subAlphaAnim; it
                // uses the same guard and tab-switch options as HOME.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .clickable(indication = null, onClick = {
                            if (nowRoute != Routes.SUB)
                                navController.navigate("SUB") {
                                    popUpTo(navController.graph.findStartDestination().id) {
                                        saveState = true
                                    }
                                    launchSingleTop = true
                                    restoreState = true
                                }
                        }, interactionSource = remember {
                            MutableInteractionSource()
                        }),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.ic_nav_cart),
                        contentDescription = "Bottom Nav Cart",
                        modifier = Modifier
                            .alpha(subAlphaAnim)
                            .size(24.dp)
                    )
                }
                // The profile tab uses the same current-route guard and back-stack handling as the
                // other two tabs.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .clickable(indication = null, onClick = {
                            if (nowRoute != Routes.PROFILE)
                                navController.navigate("PROFILE") {
                                    popUpTo(navController.graph.findStartDestination().id) {
                                        saveState = true
                                    }
                                    launchSingleTop = true
                                    restoreState = true
                                }
                        }, interactionSource = remember {
                            MutableInteractionSource()
                        }),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.ic_nav_person),
                        contentDescription = "Bottom Nav Profile",
                        modifier = Modifier
                            .alpha(profileAlphaAnim)
                            .size(24.dp)
                    )
                }
            }
        }
    }
}
