/*
 * Renders the main connection screen and decides what a tap on the central power button does.
 * HomeScreen reads the user, subscription, selected server and connection figures from
 * HomeViewModel and copies them into local Compose state through keyed effects. It then draws
 * ping, speed, status, the animated button and the server picker. connectButtonClick runs a fixed
 * chain of checks, any of which can end the attempt by navigating, opening a bottom sheet or
 * asking for a permission, before it reaches VpnService.prepare and the view model's connect call.
 * ConnectButton paints concentric circles colored by state and hands ring rotation to startAnim,
 * which keeps spinning while the state is CONNECTING.
 */
package com.tordabex.ui.screens.home

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.net.VpnService
import android.os.Build
import android.provider.Settings
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.navigation.NavController
import androidx.navigation.NavGraph.Companion.findStartDestination
import com.google.accompanist.drawablepainter.rememberDrawablePainter
import com.google.firebase.analytics.FirebaseAnalytics
import com.tordabex.connection.ConnectionServiceState
import com.tordabex.ui.components.HomeServerSignal
import com.tordabex.ui.components.SmoothNumber
import com.tordabex.ui.components.ToastType
import com.tordabex.ui.components.sheets.ActivateTrialSheet
import com.tordabex.ui.components.sheets.NoFreeTrafficSheet
import com.tordabex.util.ConnectionLiveData
import com.tordabex.util.Util
import com.tordabex.util.ext.getServerFlag
import com.tordabex.util.ext.makeAppToast
import java.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import com.tordabex.R

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(navController: NavController) {
    val homeVM = hiltViewModel<HomeViewModel>()
    val context = LocalContext.current
    val hapticFeedback = LocalHapticFeedback.current

    val owner = LocalLifecycleOwner.current

    // Each sheet keeps its own state object, so opening or dragging one does not move the others;
    // the three Boolean flags below decide whether each sheet is composed at all.
    val problemSheetState = rememberModalBottomSheetState()
    val activateTrialSheetState = rememberModalBottomSheetState()
    val noFreeTrafficSheetState = rememberModalBottomSheetState()
    val showProblemSheet = remember { mutableStateOf(false) }
    val showActivateTrialSheet = remember { mutableStateOf(false) }
    val showFreeTrafficSheet = remember { mutableStateOf(false) }

    // Both start as null until the view model's flows emit; the click handler opens PROFILE on a
    // null user and takes separate branches on a null subscription.
    val user = homeVM.user.collectAsState(null)
    val subscription = homeVM.subscription.collectAsState(null)

    // Local copies of the view model's state, speed and ping, written only by the keyed effects
    // below, which also force speed and ping to zero whenever the state is DISCONNECTED.
    val connectionState = remember {
        mutableStateOf(ConnectionServiceState.DISCONNECTED)
    }
    val currentSpeed = remember {
        mutableStateOf(0L)
    }
    val currentPing = remember {
        mutableStateOf(0)
    }

    // Result of the system VPN consent dialog: only RESULT_OK continues to connectToServer, so a
    // cancelled dialog leaves the connection untouched and the user must tap again.
    val vpnPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult(),
    ) {
        if (it.resultCode == Activity.RESULT_OK) {
            homeVM.connectToServer()
        }
    }

    // The grant result is ignored, so after answering the prompt the user has to press the connect
    // button again for the chain to continue.
    val postNotificationsLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
    ) {
    }
    // A permission not granted yet is asked for once; after that a denial leads to settings.
    val notificationsRequested = remember { mutableStateOf(false) }

    val connectionLiveData = remember {
        mutableStateOf(ConnectionLiveData(context))
    }

    // A null key never changes, so this runs once when HomeScreen enters composition, loading the
    // selected server before initListeners is called.
    LaunchedEffect(key1 = null) {
        homeVM.loadSelectedServer()
        homeVM.initListeners()
    }

    // Reruns whenever the view model's state differs from the last key; the reset here clears a
    // last speed or ping reading that would otherwise stay on screen after DISCONNECTED arrives.
    LaunchedEffect(key1 = homeVM.connectionState) {
        connectionState.value = homeVM.connectionState

        if (connectionState.value == ConnectionServiceState.DISCONNECTED) {
            currentSpeed.value = 0L
            currentPing.value = 0
        }
    }

    // Speed and ping each have an effect keyed on their own value, and both check the state again
    // so a reading that arrives while DISCONNECTED still shows 0.
    LaunchedEffect(key1 = homeVM.connectionSpeed) {
        currentSpeed.value =
            if (homeVM.connectionState == ConnectionServiceState.DISCONNECTED) 0L
            else homeVM.connectionSpeed
    }

    LaunchedEffect(key1 = homeVM.connectionPing) {
        currentPing.value =
            if (homeVM.connectionState == ConnectionServiceState.DISCONNECTED) 0
            else homeVM.connectionPing
    }

    // Loads the ping of the newly selected server each time the selection changes; a null
    // selection loads nothing.
    LaunchedEffect(key1 = homeVM.selectedServer) {
        if (homeVM.selectedServer != null) {
            homeVM.loadSelectedServerPing()
        }
    }

    // Back on this screen closes the activity instead of popping the navigation stack; if the
    // context is not an Activity the safe cast yields null and back does nothing.
    BackHandler { (context as? Activity)?.finish() }

    // The checks run in a fixed order and the first one that fails navigates, opens a sheet or
    // requests a permission and returns, so a later check runs only when every earlier one passed;
    // only the last step starts or stops the VPN.
    fun connectButtonClick() {
        hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)

        // A connected tunnel is stopped at once, before any server, account or permission check,
        // so disconnecting never depends on login or subscription state.
        if (homeVM.connectionState == ConnectionServiceState.CONNECTED) {
            homeVM.disconnect()
            return
        }

        // With neither a concrete server nor the optimal choice there is nothing to connect to, so
        // the server list opens.
        if (homeVM.selectedServer == null && !homeVM.optimalSelected) {
            navController.navigate("SERVERS")

            return
        }

        // Without a user the profile tab opens with the usual bottom-navigation options: back
        // stack popped to the start destination with its state saved, no duplicate copy on top,
        // and the tab's earlier state restored.
        if (user.value == null) {
            navController.navigate("PROFILE") {
                popUpTo(navController.graph.findStartDestination().id) { saveState = true }

                launchSingleTop = true
                restoreState = true
            }

            return
        }

        // Per-server billing checks run only for a concrete server; the optimal choice skips them
        // and meets only the traffic check further down.
        if (!homeVM.optimalSelected) {
            // A paid server needs an unexpired subscription; without one, a user whose trialUsed
            // is false gets the trial sheet and anyone else the subscription screen.
            if (homeVM.selectedServer?.free == false) {
                if (subscription.value == null) {
                    if (user.value?.trialUsed == false) {
                        showActivateTrialSheet.value = true

                        return
                    }

                    navController.navigate("SUB") {
                        popUpTo(navController.graph.findStartDestination().id) { saveState = true }

                        launchSingleTop = true
                        restoreState = true
                    }

                    return
                }

                // expiredAt is parsed to an Instant and compared with the device clock: an expiry
                // one second in the past sends the user to SUB, while an expiry equal to now still
                // passes.
                if (Util
                        .getInstantFromDateString(subscription.value!!.expiredAt)!!
                        .isBefore(Instant.now())
                ) {
                    navController.navigate("SUB") {
                        popUpTo(navController.graph.findStartDestination().id) { saveState = true }

                        launchSingleTop = true
                        restoreState = true
                    }

                    return
                }
            }

            // A free server is blocked once usage reaches the limit, equality included: limit 5
            // and used 5 gives 5 <= 5, so the sheet opens; missing values count as 0, so a user
            // with neither set is blocked too.
            if (homeVM.selectedServer?.free == true &&
                (user.value?.freeTrafficLimit ?: 0f).toFloat() <=
                (user.value?.freeTrafficUsed ?: 0f).toFloat()
            ) {
                showFreeTrafficSheet.value = true

                return
            }
        }

        // POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU); older
        // versions go straight to the VPN step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            when (
                ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.POST_NOTIFICATIONS,
                )
            ) {
                // The first time the permission is asked for; after that the app info settings
                // page opens. Either way the connect attempt ends here.
                PackageManager.PERMISSION_DENIED -> {
                    // notificationsRequested lives in remember, so it resets when HomeScreen
                    // leaves composition and the next denial asks again before falling back to
                    // settings.
                    if (!notificationsRequested.value) {
                        notificationsRequested.value = true
                        postNotificationsLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)

                        return
                    }
                    // Explains the denial in a toast before the settings page takes over the
                    // screen.
                    context.makeAppToast(
                        context.getString(R.string.request_notification_denied),
                        ToastType.ERROR,
                    )

                    //Open the specific App Info page:
                    val intent = Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    ).apply {
                        // The package: URI selects this app's details page; NEW_TASK is added
                        // because starting an activity from a non-Activity context without it
                        // throws.
                        data = Uri.parse("package:" + context.packageName)
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        addCategory(Intent.CATEGORY_DEFAULT)
                        putExtra(
                            Settings.EXTRA_APP_PACKAGE,
                            context.packageName,
                        )
                    }
                    context.startActivity(intent)

                    return
                }

                // Granted falls through to the VPN step below.
                PackageManager.PERMISSION_GRANTED -> {
                }

                else -> {
                    postNotificationsLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)

                    return
                }
            }
        }

        // Uses the local copy of the state: DISCONNECTED starts a connection, and every other
        // state, CONNECTING included, reaches the disconnect call in the else branch.
        if (connectionState.value == ConnectionServiceState.DISCONNECTED) {
            // This check also covers the optimal choice, which skipped the per-server checks: with
            // no subscription, used traffic at or above the limit opens the sheet whichever server
            // is chosen.
            if (subscription.value == null) {
                if ((user.value?.freeTrafficLimit ?: 0f).toFloat() <=
                    (user.value?.freeTrafficUsed ?: 0f).toFloat()
                ) {
                    showFreeTrafficSheet.value = true
                    return
                }
            }

            // Request vpn permission
            val intent = VpnService.prepare(context)
            // prepare returns null once this app already holds VPN consent, so the connection
            // starts directly; otherwise its intent shows the system dialog and
            // vpnPermissionLauncher finishes the job.
            if (intent != null) {
                vpnPermissionLauncher.launch(intent)
            } else {
                homeVM.connectToServer()
            }
        } else {
            homeVM.disconnect()
        }
    }

    // Bottom padding is applied before the background so the navigation strip stays unpainted, and
    // the 20 dp padding after it insets content inside the painted area; SpaceBetween pins header
    // and server section to the ends around the weighted button box.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(bottom = Util.getBottomNavHeight())
            .background(Color(0xFF101010))
            .padding(20.dp),
        verticalArrangement = Arrangement.SpaceBetween,
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            // Logo and bell share one Box, so the logo stays centered regardless of the bell's
            // width.
            Box(modifier = Modifier.fillMaxWidth()) {
                Image(
                    painter = painterResource(id = R.drawable.matreshka_logo),
                    modifier = Modifier
                        .width(150.dp)
                        .align(Alignment.Center),
                    contentDescription = "Logo",
                )

                Image(
                    painter = painterResource(id = R.drawable.ic_nav_bell),
                    modifier = Modifier
                        .size(20.dp)
                        .align(Alignment.CenterEnd)
                        .clickable {
                            // The bell leads to notifications only when checkAuth returns true.
                            if (homeVM.checkAuth()) {
                                navController.navigate("NOTIFICATIONS")
                            }
                        },
                    contentDescription = "Notifications icon",
                )
            }

            // Ping and speed each take half the row through weight 0.5f, their text left-aligned
            // inside a centered column.
            Row(
                modifier = Modifier
                    .padding(top = 35.dp)
                    .fillMaxWidth()
                    .padding(vertical = 6.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                Column(
                    modifier = Modifier
                        .weight(0.5f)
                        .drawBehind {
                        },
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Column(
                        horizontalAlignment = Alignment.Start,
                    ) {
                        Text(
                            text = stringResource(R.string.ping).uppercase(),
                            modifier = Modifier.alpha(0.4f),
                            color = Color.White,
                            fontSize = 12.sp,
                        )

                        Row(
                            modifier = Modifier.animateContentSize(),
                        ) {
                            // Ping is the raw Int from the view model, 0 while disconnected.
                            SmoothNumber(currentPing.value)

                            Text(
                                text = "ms",
                                modifier = Modifier.padding(start = 5.dp, top = 2.dp),
                                color = Color.White,
                                fontSize = 19.sp,
                                lineHeight = 19.sp,
                            )
                        }
                    }
                }

                Column(
                    modifier = Modifier
                        .weight(0.5f),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Column(
                        modifier = Modifier.animateContentSize(),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        Text(
                            text = stringResource(R.string.home_speed).uppercase(),
                            modifier = Modifier.alpha(0.4f),
                            color = Color.White,
                            fontSize = 13.sp,
                        )

                        Row(
                            modifier = Modifier.animateContentSize(),
                        ) {
                            // Formatted total is "<number> <unit>"
                            val speedParts = Util.parseTotal(currentSpeed.value)!!.split(" ")

                            // For a total formatted as "12 MB", index 0 gives the counter 12 and
                            // index 1 the unit label MB.
                            SmoothNumber(speedParts[0].toInt())

                            Text(
                                text = speedParts[1],
                                modifier = Modifier.padding(start = 5.dp, top = 2.dp),
                                color = Color.White,
                                fontSize = 19.sp,
                                lineHeight = 19.sp,
                            )
                        }
                    }
                }
            }

            // RoundedCornerShape(50) rounds by half the shorter side, giving the pill fully round
            // ends.
            Row(
                modifier = Modifier
                    .padding(vertical = 30.dp)
                    .background(Color(0x0DF5FBFF), RoundedCornerShape(50))
                    .padding(horizontal = 65.dp, vertical = 10.dp)
                    .align(Alignment.CenterHorizontally),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Both AnimatedContent blocks share the same target, so icon and text swap
                // together; only CONNECTED gets the connected look, so CONNECTING still shows the
                // not-connected one.
                AnimatedContent(
                    targetState = connectionState.value,
                    modifier = Modifier,
                    label = "",
                ) {
                    // Shield icon reflecting the current connection state
                    Image(
                        painter = painterResource(
                            id = if (it == ConnectionServiceState.CONNECTED)
                                R.drawable.ic_connected_shield
                            else
                                R.drawable.ic_no_connected_shield
                        ),
                        contentDescription = "Shield icon",
                        modifier = Modifier
                            .padding(end = 10.dp)
                            .size(14.dp)
                    )
                }

                AnimatedContent(
                    targetState = connectionState.value,
                    modifier = Modifier,
                    label = "",
                ) {
                    // Upper-cased connection status label
                    Text(
                        text = (if (it == ConnectionServiceState.CONNECTED)
                            stringResource(R.string.connection_status_connected)
                        else
                            stringResource(R.string.connection_status_no_connected)).uppercase(),
                        color = Color.White,
                        fontSize = 13.sp
                    )
                }
            }
        }

        // weight(1f) gives the button all height left after header and footer; ConnectButton fills
        // this box and the power icon is drawn over its center.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
        ) {
            // The click arrives as a lambda, so the connect rules stay in HomeScreen and the
            // button only draws.
            ConnectButton(
                state = connectionState.value,
                onClick = { connectButtonClick() },
            )

            Image(
                modifier = Modifier
                    .align(Alignment.Center),
                painter = painterResource(id = R.drawable.ic_connect_button_power),
                contentDescription = "Power Icon",
            )
        }

        Column(modifier = Modifier.fillMaxWidth()) {
            Row(
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(vertical = 30.dp)
                    .border(
                        width = 1.dp,
                        color = Color(0xFFFF3B30),
                        shape = RoundedCornerShape(50),
                    )
                    .padding(horizontal = 12.dp, vertical = 8.dp)
                    .clickable {
                        showProblemSheet.value = true
                    },
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Image(
                    painter = painterResource(id = R.drawable.ic_home_problem),
                    contentDescription = "Problem icon",
                    modifier = Modifier
                        .padding(end = 10.dp)
                        .size(14.dp),
                )

                Text(
                    text = stringResource(R.string.report_problem),
                    color = Color(0xFFFF3B30),
                    fontSize = 12.sp,
                )
            }

            // Opening the server list is logged to Firebase Analytics as click_server, with no
            // parameters, before navigating.
            Button(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(60.dp),
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0x0DF5FBFF),
                ),
                contentPadding = PaddingValues(14.dp, 11.dp),
                onClick = {
                    FirebaseAnalytics.getInstance(context).logEvent("click_server", null)
                    navController.navigate("SERVERS")
                },
            ) {
                // The optimal row shows only while not connected; once CONNECTED the concrete
                // selectedServer row takes over, and a null server falls back to the optimal row.
                AnimatedContent(
                    targetState = homeVM.optimalSelected && connectionState.value != ConnectionServiceState.CONNECTED,
                ) { optimal ->
                    // The optimal row, or the chosen country's flag, name and signal.
                    val server = homeVM.selectedServer
                    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        // When getServerFlag finds no drawable for the server, ic_no_flag is
                        // painted instead.
                        Image(
                            painter = if (optimal || server == null) painterResource(id = R.drawable.ic_select_optimal_server)
                            else rememberDrawablePainter(drawable = context.getServerFlag(server) ?: context.getDrawable(R.drawable.ic_no_flag)),
                            contentDescription = "Server flag",
                            modifier = Modifier.size(29.dp),
                        )
                        Text(
                            text = if (optimal || server == null) stringResource(R.string.select_optimal_server_label) else server.country,
                            modifier = Modifier.padding(start = 12.dp).weight(1f),
                            color = Color.White,
                            fontSize = 13.sp,
                        )
                        // The signal indicator appears only for a concrete server, fed by the ping
                        // that the selectedServer effect loads.
                        if (!optimal && server != null) HomeServerSignal(homeVM.selectedServerPing)
                    }
                }
            }
        }
    }

    // Each sheet is composed only while its flag is true; a swipe or outside tap calls
    // onDismissRequest, which clears the flag and removes the sheet.
    if (showProblemSheet.value) {
        ModalBottomSheet(
            onDismissRequest = { showProblemSheet.value = false },
            sheetState = problemSheetState,
            containerColor = Color(0xFF101010),
        ) {
            // Content of the connection problem bottom sheet
            ConnectionProblemSheet()
        }
    }

    if (showActivateTrialSheet.value) {
        ModalBottomSheet(
            onDismissRequest = { showActivateTrialSheet.value = false },
            sheetState = activateTrialSheetState,
            containerColor = Color(0xFF101010),
        ) {
            // Both the close action and the callback only hide the sheet; nothing here retries the
            // connect attempt.
            ActivateTrialSheet(
                onClose = { showActivateTrialSheet.value = false },
                cb = {
                    showActivateTrialSheet.value = false
                }
            )
        }
    }

    if (showFreeTrafficSheet.value) {
        ModalBottomSheet(
            onDismissRequest = { showFreeTrafficSheet.value = false },
            sheetState = noFreeTrafficSheetState,
            containerColor = Color(0xFF101010),
        ) {
            // Read at composition; with a null user the sheet opens with no content.
            val currentUser = user.value
            if (currentUser != null) {
                // Unlike the other SUB navigations this one passes no popUpTo options, so the
                // subscription screen goes on top of the current stack.
                NoFreeTrafficSheet(
                    user = currentUser,
                    onBtnClick = {
                        navController.navigate("SUB")
                        showFreeTrafficSheet.value = false
                    }
                )
            }
        }
    }
}

/**
 * Draws the connect button on a Canvas filling its parent, with colors following state through
 * animated transitions; the outer rings' rotation lives in angle and is driven by startAnim.
 */
@Composable
fun ConnectButton(
    state: ConnectionServiceState,
    onClick: () -> Unit,
) {
    // Set true when state becomes CONNECTING and cleared by startAnim only after a full turn, so
    // each spin completes even if the state changes mid-turn.
    val playAnim = remember {
        mutableStateOf(false)
    }
    val angle = remember {
        Animatable(0f)
    }
    // startAnim receives this holder once at launch, so it needs a MutableState that later
    // recompositions keep updating rather than the plain parameter value.
    val connectionState = remember { mutableStateOf(ConnectionServiceState.DISCONNECTED) }
    // One color for CONNECTED, one for DISCONNECTED and a third for every other state, CONNECTING
    // included; animateColorAsState fades between them instead of switching in one frame.
    val buttonColor = when (state) {
        ConnectionServiceState.CONNECTED -> Color(0xFF33C92A)
        ConnectionServiceState.DISCONNECTED -> Color(0xFF1075CE)
        else -> Color(0xFFFD8B08)
    }
    val buttonColorAnim = animateColorAsState(
        targetValue = buttonColor, label = "",
    )
    // Same three-way split, used for the rings, the glow and the inner disk.
    val maskColor = when (state) {
        ConnectionServiceState.CONNECTED -> Color(0xFF2AA623)
        ConnectionServiceState.DISCONNECTED -> Color(0xFF1B4CFE)
        else -> Color(0xFFC67408)
    }
    val maskColorAnim = animateColorAsState(
        targetValue = maskColor, label = "",
    )

    // Reruns on each state change and only ever sets playAnim to true, leaving the stop to
    // startAnim.
    LaunchedEffect(state) {
        connectionState.value = state

        if (state == ConnectionServiceState.CONNECTING) {
            playAnim.value = true
        }
    }

    // Null key: the loop starts once and is cancelled with the effect when the button leaves
    // composition.
    LaunchedEffect(null) {
        withContext(Dispatchers.IO) {
            startAnim(angle, playAnim, connectionState)
        }
    }

    Canvas(
        modifier = Modifier.fillMaxSize().clickable(
            interactionSource = MutableInteractionSource(),
            indication = null,
        ) {
            onClick.invoke()
        },
    ) {
        // Radius is the shorter side divided by 2.5: a 300 by 400 canvas gives 120, so the rings
        // sit at 120, the colored disk at 79.2 and the mask disk at 75.6.
        val radius = if (size.width > size.height) size.height / 2.5f else size.width / 2.5f

        // rotate turns both gradient rings about the canvas center by angle degrees; everything
        // drawn after this block stays still.
        rotate(angle.value) {
            drawCircle(
                brush = Brush.verticalGradient(
                    0.0f to maskColorAnim.value,
                    0.5f to Color.Transparent,
                ),
                style = Stroke(
                    width = 1.5.dp.value * density,
                ),
                radius = radius,
                center = Offset(size.width / 2.0f, size.height / 2.0f),
            )

            drawCircle(
                brush = Brush.verticalGradient(
                    0.5f to Color.Transparent,
                    0.0f to maskColorAnim.value,
                ),
                style = Stroke(
                    width = 1.5.dp.value * density,
                ),
                radius = radius,
                center = Offset(size.width / 2.0f, size.height / 2.0f),
            )
        }

        // The button-color disk at 0.66 of the radius, drawn under the mask disk at 0.63, leaves a
        // visible band 0.03 radius wide, 3.6 px when the radius is 120.
        val smallRadius = radius * 0.66f

        // Radial glow in the mask color, solid up to 60 percent of smallRadius and fading to
        // transparent at its edge.
        drawCircle(
            brush = Brush.radialGradient(
                0.6f to maskColorAnim.value,
                1f to Color.Transparent,
            ),
            center = Offset(size.width / 2.0f, size.height / 2.0f),
            radius = smallRadius,
        )

        drawCircle(
            color = buttonColorAnim.value,
            center = Offset(size.width / 2.0f, size.height / 2.0f),
            radius = smallRadius,
        )

        drawCircle(
            color = maskColorAnim.value,
            center = Offset(size.width / 2.0f, size.height / 2.0f),
            radius = radius * 0.63f,
        )
    }
}

/**
 * Runs until its coroutine is cancelled; each pass waits for playAnim, then turns angle a full 360
 * degrees over 1000 ms, alternating direction between 0 to 360 and 360 back to 0.
 */
private suspend fun startAnim(
    angle: Animatable<Float, AnimationVector1D>,
    playAnim: MutableState<Boolean>,
    connectionState: MutableState<ConnectionServiceState>,
) {
    while (true) {
        // Waits, suspended, until a spin is asked for: no busy loop, and cancelled with the button.
        snapshotFlow { playAnim.value }.first { it }
        if (playAnim.value) {
            // targetValue holds the last destination, so each turn starts where the previous one
            // ended instead of jumping.
            if (angle.targetValue == 0f) {
                angle.animateTo(360f, tween(1000))
            } else {
                angle.animateTo(0f, tween(1000))
            }

            // Checked only after the turn ends: while still CONNECTING playAnim stays true and
            // another turn follows at once; any other state clears it and the next wait begins.
            if (connectionState.value != ConnectionServiceState.CONNECTING) {
                playAnim.value = false
            }
        }
    }
}
