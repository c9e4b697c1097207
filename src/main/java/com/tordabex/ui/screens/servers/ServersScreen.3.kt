package com.tordabex.ui.screens.servers

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.tordabex.R
import com.tordabex.ui.components.sheets.FreeTrafficSheet
import com.tordabex.ui.components.sheets.SuccessTrialUseSheet
import com.tordabex.util.Util
import java.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun ServersScreenContent(navController: NavController) {
    val viewModel: ServersViewModel = hiltViewModel()
    // Starts false, so the header spinner stays hidden until the flow reports loading.
    val isServersLoading by viewModel.serversLoading.collectAsState(initial = false)
    val uiState = viewModel.uiState
    var isFreeTrafficSheetVisible by remember { mutableStateOf(false) }
    val freeTrafficSheetState = rememberModalBottomSheetState()

    val recommendedServers by viewModel.recommendedServers.collectAsState(initial = emptyList())
    val freeServers by viewModel.freeServers.collectAsState(initial = emptyList())
    val otherServers by viewModel.otherServers.collectAsState(initial = emptyList())
    // Stays null until the flow emits. Until then, the info icon sends the user to PROFILE rather
    // than opening the traffic sheet.
    val user by viewModel.user.collectAsState(null)
    val subscription by viewModel.subscription.collectAsState(null)
    var isSuccessTrialUseSheetVisible by remember { mutableStateOf(false) }
    val successTrialUseSheetState = rememberModalBottomSheetState()

    // The key is null, which never changes, so this runs once when the screen enters composition
    // and not on every recomposition. Leaving and returning to the screen runs it again.
    LaunchedEffect(key1 = null) {
        // loadServersScreen is moved onto the IO dispatcher so the load does not block the main
        // thread.
        withContext(Dispatchers.IO) {
            loadServersScreen(viewModel)
        }
    }

    // A missing subscription counts as not expired. If no Instant comes back from expiredAt, it
    // also counts as not expired. Only a parsed date earlier than now makes this true.
    val isSubscriptionExpired = subscription?.let { activeSubscription ->
        val expiredAt = Util.getInstantFromDateString(activeSubscription.expiredAt)
        expiredAt?.isBefore(Instant.now()) ?: false
    } ?: false

    // Free-server section and premium labels show when there is no subscription or it has expired.
    // With an active subscription, both are hidden.
    val showPremiumLabels = subscription == null || isSubscriptionExpired

    // animateContentSize animates the column when sections appear or vanish as the lists and
    // subscription state arrive.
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
            // The background is applied before the 12dp padding, so the circle fills the full 36dp
            // while the chevron is inset.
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
                // The 10dp start gap only exists while the spinner is shown. animateContentSize
                // smooths the shift when loading toggles.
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

        // Padding comes after verticalScroll, so the 20dp lands inside the scrolled content. It
        // appears as a gap after the last server rather than shrinking the viewport.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(bottom = 20.dp)
        ) {
            if (uiState.trialVisible) {
                ActivateTrialModal(
                    {
                        // The success sheet is shown only when activateTrial invokes this
                        // callback, not as soon as the trial button is tapped.
                        viewModel.activateTrial {
                            isSuccessTrialUseSheetVisible = true
                        }
                    }
                )
            }


            OptimalServer(navController)


            // Free servers are listed only while showPremiumLabels is true. Subscribed users never
            // see this section, even if freeServers is non-empty.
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
                                // A null user goes to the profile route. FreeTrafficSheet is only
                                // opened with a non-null user from here.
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


            // The premium header is drawn only when there is at least one recommended server, so
            // an empty list leaves no orphan heading.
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


            // The same rule applies here: no header or description is drawn for an empty
            // otherServers list.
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


                otherServers.forEach { server ->
                    ServerItem(
                        navController = navController,
                        serverCountry = server
                    )
                }
            }
        }
    }

    // Sheets sit outside the Column so they overlay the whole screen. Each exists only while its
    // flag is true, and dismissing resets the flag.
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
            // The sheet's own close action clears the same flag as a swipe dismiss.
            SuccessTrialUseSheet({ isSuccessTrialUseSheetVisible = false })
        }
    }
}
