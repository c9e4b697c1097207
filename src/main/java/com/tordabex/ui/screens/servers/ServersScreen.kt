/*
 * Shows the server picker and lets the user choose where to connect. ServersScreen shows either
 * the content or a retry screen, depending on failLoad. ServersScreenContent collects the view
 * model's loading flag, server lists, user and subscription. It builds a trial card, an
 * optimal-server entry, a free list, premium and other lists, and two bottom sheets toggled by
 * local state. Each composable here gets ServersViewModel through hiltViewModel, so within one
 * destination they share one instance, and its selectedServer drives the row highlights. Picking
 * an entry writes the choice to the view model and then pops the back stack.
 */
package com.tordabex.ui.screens.servers

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavOptionsBuilder
import com.google.accompanist.drawablepainter.rememberDrawablePainter
import com.tordabex.R
import com.tordabex.model.ServerCountry
import com.tordabex.model.User
import com.tordabex.model.UserSubscription
import com.tordabex.ui.components.ServerSignal
import com.tordabex.ui.components.sheets.FreeTrafficSheet
import com.tordabex.ui.components.sheets.SuccessTrialUseSheet
import com.tordabex.ui.screens.failstart.FailStartScreen
import com.tordabex.util.Util
import com.tordabex.util.ext.getServerFlag
import java.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Content lambda for the trial button's AnimatedContent; its parameter is the target loading
 * state. When true, a 13dp spinner is centred in a full-width row. When false, the centred label
 * is shown, so the button keeps its width while switching.
 */
internal val trialButtonContent: @Composable AnimatedContentScope.(Boolean) -> Unit =
    { loading ->
        if (loading) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top,
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(13.dp),
                    color = Color.White,
                    strokeWidth = 2.dp,
                    trackColor = Color.Transparent,
                )
            }
        } else {
            Text(
                modifier = Modifier.fillMaxWidth(),
                text = stringResource(R.string.servers_trial_button_btn_label),
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
                color = Color.White,
                textAlign = TextAlign.Center,
            )
        }
    }

// Shows the servers content once loading succeeded and the fail-start view once it failed;
// while the load state is still unknown (null) neither is shown.
@Composable
fun ServersScreen(
    navController: NavController
) {
    // hiltViewModel resolves against the current ViewModelStoreOwner. The content composables
    // below therefore receive this same instance.
    val vm: ServersViewModel = hiltViewModel()
    val failLoad by vm.failLoad.collectAsState(initial = null)
    Box(modifier = Modifier
        .fillMaxSize()
        .background(Color(0xFF101010))) {
        // Comparing with false and true, rather than testing the value directly, is what keeps
        // both views hidden while failLoad is null.
        AnimatedVisibility(
            visible = failLoad == false,
            enter = fadeIn(),
            exit = fadeOut(),
            label = ""){
            ServersScreenContent(navController)
        }
        AnimatedVisibility(visible = failLoad == true,
            enter = fadeIn(),
            exit = fadeOut(),
            label = ""){
            // The retry screen gets loadServers as its callback, so retrying re-runs the server
            // load on the shared view model.
            FailStartScreen(vm::loadServers)
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ServersScreenContent(navController: NavController) {
    val viewModel: ServersViewModel = hiltViewModel()
    // Starts as false, so no spinner appears before the first emission.
    val isServersLoading by viewModel.serversLoading.collectAsState(initial = false)
    val uiState = viewModel.uiState
    // Sheet visibility lives in remembered local state. It is not kept by the view model and
    // resets when this content leaves composition.
    var isFreeTrafficSheetVisible by remember { mutableStateOf(false) }
    val freeTrafficSheetState = rememberModalBottomSheetState()

    // Every list starts empty, so each section below stays hidden until its flow emits a non-empty
    // list.
    val recommendedServers by viewModel.recommendedServers.collectAsState(initial = emptyList())
    val freeServers by viewModel.freeServers.collectAsState(initial = emptyList())
    val otherServers by viewModel.otherServers.collectAsState(initial = emptyList())
    val user by viewModel.user.collectAsState(null)
    val subscription by viewModel.subscription.collectAsState(null)
    var isSuccessTrialUseSheetVisible by remember { mutableStateOf(false) }
    val successTrialUseSheetState = rememberModalBottomSheetState()

    // A constant key starts this effect once when the content enters composition. Recomposition
    // does not restart it, and the coroutine is cancelled if the content leaves.
    LaunchedEffect(key1 = null) {
        // runUiChecks is moved onto the IO dispatcher so the load does not block the main
        // thread.
        withContext(Dispatchers.IO) {
            runUiChecks(viewModel)
        }
    }

    // No subscription counts as not expired. An expiredAt that fails to parse also counts as not
    // expired. Only a parsed instant earlier than now gives true, for example yesterday's date.
    val isSubscriptionExpired = subscription?.let { activeSubscription ->
        val expiredAt = Util.getInstantFromDateString(activeSubscription.expiredAt)
        expiredAt?.isBefore(Instant.now()) ?: false
    } ?: false

    // True for guests and for lapsed subscriptions. It shows the free list and the premium badges;
    // an active, unexpired subscription hides both.
    val showPremiumLabels = subscription == null || isSubscriptionExpired

    Column(
        modifier = Modifier
            .fillMaxSize()
            .animateContentSize()
            .background(Color(0xFF101010))
            .padding(start = 20.dp, end = 20.dp, top = 20.dp, bottom = 0.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.TopStart
        ) {
            Box(
                modifier = Modifier
                    .size(36.dp)
                    .align(Alignment.CenterStart)
                    .background(Color(0x0DF5FBFF), shape = CircleShape)
                    .padding(12.dp)
                    .clickable { navController.popBackStack() }
            ) {
                Image(
                    painter = painterResource(id = R.drawable.ic_chevron_left),
                    contentDescription = "Back icon",
                    modifier = Modifier
                        .fillMaxSize()
                        .align(Alignment.Center)
                )
            }

            Row(
                modifier = Modifier.align(Alignment.Center),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The spinner and the extra 10dp start padding on the title switch together with
                // the loading flag.
                AnimatedVisibility(isServersLoading) {
                    CircularProgressIndicator(
                        modifier = Modifier
                            .size(16.dp)
                            .align(Alignment.CenterVertically),
                        color = Color(0xFFFFFFFF),
                        strokeWidth = 2.dp,
                        trackColor = Color.Transparent
                    )
                }
                Text(
                    modifier = Modifier
                        .padding(start = if (isServersLoading) 10.dp else 0.dp)
                        .animateContentSize(),
                    text = stringResource(R.string.servers_header),
                    color = Color(0xFFFFFFFF),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
            }

            Spacer(modifier = Modifier)
        }


        Row(
            modifier = Modifier
                .padding(top = 20.dp, bottom = 15.dp, start = 0.dp, end = 0.dp)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                modifier = Modifier.alpha(0.4f),
                text = stringResource(id = R.string.country),
                color = Color(0xFFFFFFFF),
                fontSize = 12.sp,
                lineHeight = 15.sp,
            )

            Text(
                modifier = Modifier.alpha(0.4f),
                text = stringResource(id = R.string.upload),
                color = Color(0xFFFFFFFF),
                fontSize = 12.sp,
                lineHeight = 15.sp,
            )
        }

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(bottom = 20.dp)
        ) {
            if (uiState.trialVisible) {
                ActivateTrialModal(
                    {
                        // The success sheet is opened only from the callback given to
                        // activateTrial. Whether and when that callback runs is decided by the
                        // view model.
                        viewModel.activateTrial {
                            isSuccessTrialUseSheetVisible = true
                        }
                    }
                )
            }


            // The optimal entry appears for every user, whatever their subscription state.
            OptimalServer(navController)


            if (showPremiumLabels) {
                Row(
                    modifier = Modifier
                        .padding(top = 15.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = stringResource(id = R.string.servers_free_list_header),
                        color = Color(0xFFFFFFFF),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        lineHeight = 18.sp
                    )

                    Image(
                        painter = painterResource(id = R.drawable.ic_free_servers_info),
                        contentDescription = "Free servers info icon",
                        modifier = Modifier
                            .size(20.dp)
                            .clickable {
                                // Without a user, the tap navigates to the profile route instead
                                // of opening the traffic sheet.
                                if (user == null) navController.navigate("PROFILE")
                                else isFreeTrafficSheetVisible = true
                            }
                    )
                }

                if (freeServers.isNotEmpty()) {
                    freeServers.forEach { server ->
                        FreeServerItem(server, navController)
                    }
                }
            }


            // The premium header and its rows appear only when the recommended list has at least
            // one entry. The badge is added only for users without an active subscription.
            if (recommendedServers.isNotEmpty()) {
                Row(
                    modifier = Modifier
                        .padding(top = 15.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = stringResource(id = R.string.servers_premium_list_header),
                        color = Color(0xFFFFFFFF),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        lineHeight = 18.sp
                    )
                    if (showPremiumLabels) {
                        PremiumLabel(navController)
                    }
                }

                recommendedServers.forEach { server ->
                    ServerItem(
                        navController = navController,
                        serverCountry = server
                    )
                }
            }


            // Same pattern for the other servers, plus a short description under the header.
            if (otherServers.isNotEmpty()) {
                Column(
                    modifier = Modifier
                        .padding(top = 15.dp)
                        .fillMaxWidth()
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = stringResource(id = R.string.servers_other_list_header),
                            color = Color(0xFFFFFFFF),
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold,
                            lineHeight = 18.sp
                        )
                        if (showPremiumLabels) {
                            PremiumLabel(navController)
                        }
                    }

                    Text(
                        modifier = Modifier
                            .padding(top = 6.dp)
                            .alpha(0.7f),
                        text = stringResource(id = R.string.servers_other_list_desc),
                        color = Color(0xFFFFFFFF),
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Medium,
                        lineHeight = 15.sp
                    )
                }


                // These rows sit outside the header column but inside the if, so they follow the
                // header only when the list is non-empty.
                otherServers.forEach { server ->
                    ServerItem(
                        navController = navController,
                        serverCountry = server
                    )
                }
            }
        }
    }

    // The sheets are declared after the main column so they draw over it. Dismissing a sheet
    // resets its flag, which removes it from composition.
    if (isFreeTrafficSheetVisible) {
        ModalBottomSheet(
            onDismissRequest = { isFreeTrafficSheetVisible = false },
            sheetState = freeTrafficSheetState,
            containerColor = Color(0xFF101010)
        ) {
            FreeTrafficSheet(user)
        }
    }

    if(isSuccessTrialUseSheetVisible) {
        ModalBottomSheet(
            onDismissRequest = { isSuccessTrialUseSheetVisible = false },
            sheetState = successTrialUseSheetState,
            containerColor = Color(0xFF101010)
        ) {
            // The sheet's own close action clears the same flag as swipe dismissal.
            SuccessTrialUseSheet({ isSuccessTrialUseSheetVisible = false })
        }
    }
}

/**
 * Trial promotion card. The click goes through the caller's activateTrial lambda, while the
 * spinner state is read from this composable's own ServersViewModel. These are the same instance
 * when both come from one destination.
 */
@Composable
fun ActivateTrialModal(
    activateTrial: () -> Unit
) {
    val viewModel: ServersViewModel = hiltViewModel()

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                color = Color(0xFF1C1C1C),
                shape = RoundedCornerShape(12.dp)
            )
            .border(
                width = 1.dp,
                shape = RoundedCornerShape(12.dp),
                brush = Brush.horizontalGradient(
                    colorStops = *arrayOf(
                        Pair(0.33f, Color(0xFF04CDFE)),
                        Pair(0.66f, Color(0xFF9428FF)),
                        Pair(1f, Color(0xFF9B00FF))
                    )
                )
            )
            .padding(10.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Image(
            painter = painterResource(R.drawable.ic_servers_trial_back_icon),
            contentDescription = "Trial Back Icon",
            modifier = Modifier
                .align(Alignment.TopEnd)
                .size(80.dp)
                .alpha(0.1f)
        )

        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(R.string.servers_trial_modal_header),
                color = Color(0xFFFFFFFF),
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )

            Text(
                text = stringResource(R.string.servers_trial_modal_desc),
                modifier = Modifier
                    .padding(top = 10.dp)
                    .fillMaxWidth(fraction = .6f),
                color = Color(0xFFFFFFFF),
                fontSize = 13.sp,
                lineHeight = 16.sp
            )

            // A transparent container and zero contentPadding let the gradient Box fill the button
            // shape. The real padding is applied inside that Box.
            Button(
                onClick = { activateTrial() },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 10.dp),
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent),
                contentPadding = PaddingValues(vertical = 0.dp, horizontal = 0.dp)
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(
                            brush = Brush.horizontalGradient(
                                colorStops = *arrayOf(
                                    Pair(0.33f, Color(0xFF04CDFE)),
                                    Pair(0.66f, Color(0xFF9428FF)),
                                    Pair(1f, Color(0xFF9B00FF))
                                )
                            ),
                            shape = RoundedCornerShape(10.dp)
                        )
                        .padding(vertical = 11.dp, horizontal = 24.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    // The content switches between the spinner and the action label with an
                    // animation.
                    AnimatedContent(
                        targetState = viewModel.activateTrialLoading,
                        content = trialButtonContent
                    )
                }
            }
        }
    }
}

/**
 * Entry for letting the app choose the server. Its background animates between a brighter color
 * when optimalSelected is true and a faint one otherwise.
 */
@Composable
fun OptimalServer(navController: NavController) {
    val vm = hiltViewModel<ServersViewModel>()

    val optimalSelected = vm.optimalSelected
    val optimalBackColor = animateColorAsState(
        targetValue = if (optimalSelected) Color(0x26F5FBFF) else Color(0x0DF5FBFF),
        label = ""
    )
    Row(modifier = Modifier
        .padding(top = 25.dp)
        .fillMaxWidth()
        .height(60.dp)
        .clickable {
            // The choice is recorded before the screen is popped, so the previous screen sees the
            // updated selection when it resumes.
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
                Text(text = stringResource(id = R.string.select_optimal_server_label), modifier = Modifier.padding(start = 12.dp), color = Color.White, fontSize = 13.sp, lineHeight = 13.sp
                )
                Text(text = stringResource(id = R.string.select_optimal_server_desc), modifier = Modifier.padding(top = 2.dp, start = 12.dp).alpha(0.5f), color = Color.White, fontSize = 11.sp, lineHeight = 11.sp
                )
            }
        }
    }
}

// One server row with its flag, name and signal; dimmed when there is no active subscription.
@Composable
fun ServerItem(serverCountry: ServerCountry, navController: NavController) {
	// Shared view model instance, which supplies selectedServer, checkSub and the subscription
	// flow.
	val viewModel = hiltViewModel<ServersViewModel>()
	val subscription by viewModel.subscription.collectAsState(null)

	val context = LocalContext.current
	var color: Int
	// Highlighted only when the selected server has this country and is not free. A selected free
	// server with the same country highlights its FreeServerItem instead. A null selection leaves
	// every row plain.
	if (viewModel.selectedServer?.country == serverCountry.country && viewModel.selectedServer?.free == false) {
		color = 653655039 //0x26F5FBFF
	} else {
		color = 234224639 //0x0DF5FBFF
	}

	val animatedColor by animateColorAsState(
		targetValue = Color(
			color
		), label = ""
	)

	// May be null for countries without a flag; the painter below falls back to the placeholder
	// drawable.
	var   flag = context.getServerFlag(serverCountry)

	Row(
		modifier = Modifier
			.padding(top = 25.dp)
			.fillMaxWidth()
			.height(60.dp)
			.clickable(onClick = {
				if (viewModel.checkSub()) {
					// Reached only when checkSub() returns true; otherwise this tap selects
					// nothing and stays on the screen.
					viewModel.selectServer(serverCountry)
					navController.popBackStack()
				}

			})
			.background(color = animatedColor, shape = RoundedCornerShape(12.dp))
			.padding(horizontal = 18.dp, vertical = 12.dp)
			.alpha(
				if (subscription != null) {
					// Alpha is 0.4 when there is no subscription or its parsed expiry is in the
					// past. It is 1 when the expiry is in the future or cannot be parsed.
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

		// The ping value is passed to ServerSignal, which renders the signal strength.
		ServerSignal(serverCountry.ping)
	}
}

// Draws one free-server row: the flag, the country name, the signal strength and a traffic bar.
@Composable
fun FreeServerItem(serverCountry: ServerCountry,navController: NavController) {
    // Unlike ServerItem, tapping here does not call checkSub first; selection and navigation
    // always happen.
    val context = LocalContext.current
    val serversViewModel = hiltViewModel<ServersViewModel>()
    val bgColor = animateColorAsState(
        if (serversViewModel.selectedServer?.country == serverCountry.country) {
            // Highlighted only when the selected server has this country and is marked free;
            // otherwise the row keeps the faint background.
            if (serversViewModel.selectedServer?.free == true) Color(0x26F5FBFF) else Color(0x0DF5FBFF)
        } else Color(0x0DF5FBFF),
        label = ""
    )
    val user by serversViewModel.user.collectAsState(initial = null)

    Row(
        modifier = Modifier
            .padding(top = 25.dp)
            .fillMaxWidth()
            .clickable {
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
        // Missing flags fall back to the placeholder drawable, the same as in ServerItem.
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
                ServerSignal(ping = serverCountry.ping)
            }
            // Track of the traffic bar; the filled part is drawn inside it as a fraction of its
            // width.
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
                // The fraction is capped at 1. For example, 3 of 10 fills 0.3 of the width. 15 of
                // 10 gives 1.5, which is capped to full. Usage above zero with no positive limit
                // gives 5 / 0 = Infinity, which also shows full.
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

// The premium label and the private helpers that read values from screen state.
private fun serversScreenIsFavoritePressed(
    isFavoritePressedState: State<Boolean>
): Boolean {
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
 * Gradient badge next to the paid section headers. Tapping it first pops this screen, then opens
 * the subscription route with the options set by PremiumLabelNavigation.
 */
@Composable
fun PremiumLabel(navController: NavController) {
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
            .clickable { navController.popBackStack(); navController.navigate("SUB", PremiumLabelNavigation(navController)) }
    ) {
        Text(text = stringResource(R.string.server_premium_tip), color = Color(0xFFFFFFFF), fontSize = 11.sp)
    }
}

/**
 * The two calls run in sequence: updateSelectedServer starts only after uiChecks has returned.
 */
private suspend fun runUiChecks(viewModel: ServersViewModel) {
    viewModel.uiChecks()
    viewModel.updateSelectedServer()
}

/**
 * Implements the builder function type so it can be passed straight to navigate. The graph's start
 * destination is read when invoke runs, not when the object is created.
 */
private class PremiumLabelNavigation(
    private val navController: NavController,
) : (NavOptionsBuilder) -> Unit {
    override fun invoke(builder: NavOptionsBuilder) {
        // Clears every destination above the start destination and saves their state so it can be
        // restored later.
        builder.popUpTo(navController.graph.findStartDestination().id) {
            saveState = true
        }
        // Avoids stacking a second copy of the route if it is already on top.
        builder.launchSingleTop = true
        // Brings back any state saved earlier for this route by a popUpTo with saveState.
        builder.restoreState = true
    }
}
