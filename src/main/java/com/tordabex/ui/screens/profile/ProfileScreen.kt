/*
 * Builds the profile tab around one Hilt-provided ProfileViewModel. ProfileScreen collects the
 * view model's auth, load-failure and device flows and cross-fades between three panes based on
 * them. It also hosts the logout and removal dialogs and the promo and primary-device sheets, each
 * switched by a remembered Boolean flag. The logged-out pane offers email navigation and Google
 * sign-in through an activity-result launcher. It also draws, locally with ZXing, a QR code built
 * from an id the view model loads. The logged-in pane lays out sections of rows built by
 * ProfileItem and ProfileButtonItem, and it raises dialogs only through callbacks, so their flags
 * stay in ProfileScreen. LaunchedEffect blocks keyed on the login state and the device list
 * trigger the loading.
 */
package com.tordabex.ui.screens.profile

import android.content.Intent
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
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
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import kotlin.math.floor
import com.tordabex.R
import com.tordabex.ui.screens.failstart.FailStartScreen
import com.tordabex.ui.screens.profile.devices.SelectPrimaryDeviceSheet
import com.tordabex.util.Util
import com.tordabex.util.ext.extractDeviceId
import org.json.JSONObject

// Shows the fail-start view when the session failed to load, the login options when logged out
// and the profile when logged in; while the auth state is still unknown (null) none is shown.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProfileScreen(
    navController: NavController
) {
    // Used only to read this device's id through extractDeviceId when the primary-device sheet is
    // built.
    val context = LocalContext.current
    // The same instance is passed down to NoAuthProfile and AuthProfile as a parameter, so every
    // pane reads and drives one view model.
    val viewModel: ProfileViewModel = hiltViewModel()

    // An initial value of null makes logged and failLoad three-valued. null means not known yet,
    // and the when below and the pane conditions treat null differently from false.
    val logged by viewModel.logged.collectAsState(initial = null)
    val failLoad by viewModel.failLoad.collectAsState(initial = null)
    // collectAsState without an initial value is the StateFlow overload, so devices always holds
    // the flow's current list.
    val devices by viewModel.devices.collectAsState()

    // These flags use remember rather than rememberSaveable, so they return to false when this
    // composition is recreated, for example after an activity restart.
    val showLogoutConfirmation = remember { mutableStateOf(false) }
    val showRemoveConfirmation = remember { mutableStateOf(false) }

    val showActivatePromo = remember { mutableStateOf(false) }
    // The sheet states are created here, outside the if blocks that show the sheets, so each sheet
    // reuses the same state object every time it opens.
    val activatePromoSheetState = rememberModalBottomSheetState()

    val showSetPrimaryDevice = remember { mutableStateOf(false) }
    val setPrimaryDeviceSheetState = rememberModalBottomSheetState()

    // Logged out, a QR code is loaded (its poller logs the user in once another device scans it).
    // Logged in, the protocol is read and the device list, which is only updated by hand, reloaded.
    LaunchedEffect(logged) {
        // The effect restarts whenever logged changes, which cancels the previous run. A logout
        // that flips true to false therefore loads a fresh QR code.
        when (logged) {
            false -> viewModel.loadQrCode()
            true -> {
                viewModel.loadProtocol()
                viewModel.reloadDevices()
            }
            // While the state is unknown, nothing is loaded; the effect waits for the next change.
            null -> Unit
        }
    }

    // With devices but none of them primary, this device is offered as the primary one.
    LaunchedEffect(devices) {
        // The flag is both set and cleared here. Once a reload returns a list with a primary
        // device, the sheet closes. primaryDevice == true treats null as not primary, so for
        // [A(null), B(false)] the sheet opens, while an empty list never opens it.
        showSetPrimaryDevice.value =
            devices.isNotEmpty() && devices.none { it.primaryDevice == true }
    }

    // The dialog exists only while the flag is true; every button and an outside dismiss clear it.
    if (showLogoutConfirmation.value) {
        AlertDialog(
            onDismissRequest = {
                // Only hides the dialog; no logout is requested.
                showLogoutConfirmation.value = false
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        // Logout is requested first, then the dialog flag is cleared regardless.
                        viewModel.logout()
                        showLogoutConfirmation.value = false
                    }
                ) {
                    // The confirm label uses the same red as the remove-profile row and the error
                    // text, which marks it as the destructive choice.
                    Text(
                        text = stringResource(R.string.logout_confirm_yes),
                        color = Color(0xFFB3331E),
                        fontWeight = FontWeight.Medium,
                        fontSize = 14.sp,
                    )
                }
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        showLogoutConfirmation.value = false
                    }
                ) {
                    Text(
                        text = stringResource(R.string.logout_confirm_cancel),
                        color = Color.White,
                        fontWeight = FontWeight.Medium,
                        fontSize = 14.sp,
                    )
                }
            },
            title = { Text(stringResource(R.string.logout_confirm_header)) },
            text = { Text(stringResource(R.string.logout_confirm_desc)) },
            containerColor = Color(0xFF1C1C1C),
            titleContentColor = Color.White,
            textContentColor = Color.White.copy(alpha = 0.7f),
        )
    }

    // This dialog has the same layout as the logout dialog, but its confirm button calls
    // removeProfile instead of logout.
    if (showRemoveConfirmation.value) {
        AlertDialog(
            onDismissRequest = {
                // Only hides the dialog; the profile is left untouched.
                showRemoveConfirmation.value = false
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        // Removal is requested first, then the dialog flag is cleared regardless.
                        viewModel.removeProfile()
                        showRemoveConfirmation.value = false
                    }
                ) {
                    Text(
                        text = stringResource(R.string.remove_profile_confirm_yes),
                        color = Color(0xFFB3331E),
                        fontWeight = FontWeight.Medium,
                        fontSize = 14.sp,
                    )
                }
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        showRemoveConfirmation.value = false
                    }
                ) {
                    Text(
                        text = stringResource(R.string.remove_profile_confirm_cancel),
                        color = Color.White,
                        fontWeight = FontWeight.Medium,
                        fontSize = 14.sp,
                    )
                }
            },
            title = { Text(stringResource(R.string.remove_profile_confirm_header)) },
            text = { Text(stringResource(R.string.remove_profile_confirm_desc)) },
            containerColor = Color(0xFF1C1C1C),
            titleContentColor = Color.White,
            textContentColor = Color.White.copy(alpha = 0.7f),
        )
    }

    // The dark background fills the whole screen behind all three panes, so no gap shows during a
    // cross-fade.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF101010))
    ) {
        // The three panes are stacked in one Box, so a state change cross-fades them.
        AnimatedVisibility(
            visible = failLoad == true,
            enter = fadeIn(),
            exit = fadeOut(),
            label = ""
        ) {
            // The retry callback asks the view model to check the auth state again. A new failLoad
            // or logged value then selects the pane.
            FailStartScreen { viewModel.reCheckAuth() }
        }
        // The check `failLoad != true` lets the initial null through. With failLoad null and
        // logged false, the login pane already shows before the failure state is known.
        AnimatedVisibility(
            visible = failLoad != true && logged == false,
            enter = fadeIn(),
            exit = fadeOut(),
            label = ""
        ) {
            NoAuthProfile(navController, viewModel)
        }
        AnimatedVisibility(
            visible = failLoad != true && logged == true,
            enter = fadeIn(),
            exit = fadeOut(),
            label = ""
        ) {
            // The three callbacks only set flags owned here, so the dialogs and sheets they open
            // do not depend on the animated pane staying composed.
            AuthProfile(
                navController = navController,
                viewModel = viewModel,
                onActivatePromo = { showActivatePromo.value = true },
                onLogout = { showLogoutConfirmation.value = true },
                onRemove = { showRemoveConfirmation.value = true },
            )
        }
    }

    // The sheet closes through either the system dismiss or the sheet's own callback; both clear
    // the same flag.
    if (showActivatePromo.value) {
        ModalBottomSheet(
            onDismissRequest = {
                showActivatePromo.value = false
            },
            sheetState = activatePromoSheetState,
            containerColor = Color(0xFF101010)
        ) {
            // The callback only clears the flag; nothing on this screen is reloaded afterwards.
            ActivatePromocodeSheet { showActivatePromo.value = false }
        }
    }

    if (showSetPrimaryDevice.value) {
        ModalBottomSheet(
            onDismissRequest = {
                showSetPrimaryDevice.value = false
            },
            sheetState = setPrimaryDeviceSheetState,
            containerColor = Color(0xFF101010)
        ) {
            // The callback hides the sheet and reloads devices. The LaunchedEffect on devices then
            // decides from the new list whether the sheet should reopen.
            SelectPrimaryDeviceSheet(
                cb = {
                    // The primary-device selector is hidden before the device list reloads.
                    showSetPrimaryDevice.value = false
                    viewModel.reloadDevices()
                },
                deviceId = devices.firstOrNull { it.deviceId == context.extractDeviceId() }?.id
            )
        }
    }
}

/**
 * The logged-out pane has two cards: email or Google login, and a QR code for signing in from
 * another device. It ends with a spacer that clears the bottom navigation.
 */
@Composable
private fun NoAuthProfile(
    navController: NavController,
    viewModel: ProfileViewModel
) {
    // Needed to build the Google sign-in client when the Google row is tapped.
    val context = LocalContext.current

    // The chosen Google account is registered; a cancelled sign-in does nothing.
    val googleSignInLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        GoogleSignIn.getSignedInAccountFromIntent(result.data)
            .addOnSuccessListener { account ->
                viewModel.registerWithGoogle(account.email ?: "", account.id ?: "")
            }
    }

    // The padding is placed before verticalScroll, so the side and top insets stay fixed while the
    // content scrolls inside them.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(start = 20.dp, top = 20.dp, end = 20.dp)
            .verticalScroll(rememberScrollState())
    ) {
        Text(
            text = stringResource(R.string.profile_header),
            modifier = Modifier.fillMaxWidth(),
            color = Color.White,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )

        Column(
            modifier = Modifier
                .padding(top = 20.dp)
                .fillMaxWidth()
                .background(Color(0x0DF5FBFF), RoundedCornerShape(10.dp))
                .padding(20.dp)
        ) {
            Text(
                text = stringResource(R.string.profile_email_auth_header),
                color = Color.White,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold
            )
            Text(
                text = stringResource(R.string.profile_email_auth_desc),
                modifier = Modifier
                    .padding(top = 6.dp)
                    .alpha(0.4f),
                color = Color.White,
                fontSize = 13.sp,
                lineHeight = 15.sp
            )
            // Email login leaves this screen through the EMAIL_AUTH route.
            LoginRow(
                icon = R.drawable.ic_email_auth,
                text = stringResource(R.string.profile_email_auth_btn_label)
            ) {
                navController.navigate("EMAIL_AUTH")
            }
            LoginRow(
                icon = R.drawable.ic_login_google,
                text = stringResource(R.string.profile_google_auth_btn)
            ) {
                // The earlier error is cleared first, so its text hides while the new attempt
                // runs.
                viewModel.resetGoogleError()
                // requestEmail is what lets account.email be filled in. Without it, the listener
                // above would register with an empty email.
                val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build()
                // The launcher's result callback handles the chosen account.
                googleSignInLauncher.launch(GoogleSignIn.getClient(context, options).signInIntent)
            }
            // Visibility follows googleAuthError.state, and the message comes from
            // googleAuthError.text.
            AnimatedVisibility(visible = viewModel.googleAuthError.state) {
                Text(
                    text = viewModel.googleAuthError.text,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 10.dp),
                    color = Color(0xFFB3331E),
                    fontSize = 13.sp,
                    textAlign = TextAlign.Center
                )
            }
        }

        // Centre alignment places the 200 dp QR box in the middle of the card. The texts fill the
        // width, so they still start at the left.
        Column(
            modifier = Modifier
                .padding(top = 20.dp)
                .fillMaxWidth()
                .background(Color(0x0DF5FBFF), RoundedCornerShape(10.dp))
                .padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(R.string.profile_qr),
                modifier = Modifier.fillMaxWidth(),
                color = Color.White,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold
            )
            // The three instruction strings are rendered in list order, each dimmed and spaced 6
            // dp from the one above.
            listOf(
                R.string.profile_qr_auth_1,
                R.string.profile_qr_auth_2,
                R.string.profile_qr_auth_3
            ).forEach { step ->
                Text(
                    text = stringResource(step),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 6.dp)
                        .alpha(0.4f),
                    color = Color.White,
                    fontSize = 13.sp,
                    lineHeight = 15.sp
                )
            }
            // The code carries the id that the scanning device submits; until the id is loaded a
            // spinner takes its place.
            Box(
                modifier = Modifier
                    .padding(top = 20.dp)
                    .size(200.dp),
                contentAlignment = Alignment.Center
            ) {
                // The value is copied to a local, so the null check and the use below read the
                // same value.
                val qrAuthId = viewModel.qrAuthId
                if (qrAuthId != null) {
                    // The payload is a one-key JSON object; an id of abc encodes as
                    // {"qrAuthId":"abc"}.
                    QrCode(
                        content = JSONObject().put("qrAuthId", qrAuthId).toString(),
                        modifier = Modifier.fillMaxSize()
                    )
                } else {
                    // The spinner shows while qrAuthId is null, which includes the period before
                    // loadQrCode has produced an id.
                    CircularProgressIndicator(
                        modifier = Modifier.size(24.dp),
                        color = Color.White,
                        strokeWidth = 2.dp,
                        trackColor = Color.Transparent
                    )
                }
            }
        }

        // This uses Util.getBottomNavHeight, which returns a Dp, plus 20 dp. It lets the last card
        // scroll above the bottom navigation.
        Spacer(modifier = Modifier.height(Util.getBottomNavHeight() + 20.dp).fillMaxWidth())
    }
}

@Composable
private fun LoginRow(
    icon: Int,
    text: String,
    onClick: () -> Unit
) {
    // clickable comes after the background and before the inner padding. The whole rounded row,
    // including its padding, is therefore the touch target.
    Row(
        modifier = Modifier
            .padding(top = 15.dp)
            .fillMaxWidth()
            .background(Color(0xFF1C1C1C), RoundedCornerShape(12.dp))
            .clickable { onClick() }
            .padding(horizontal = 20.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon is fixed at 18 dp whatever the drawable's own size.
        Image(
            painter = painterResource(icon),
            contentDescription = "Login icon",
            modifier = Modifier.size(18.dp)
        )
        Text(
            text = text,
            modifier = Modifier.padding(start = 10.dp),
            color = Color.White,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium
        )
    }
}

/**
 * Draws content as a QR code, one square per module, dark on white with a one-module quiet zone.
 */
@Composable
private fun QrCode(
    content: String,
    modifier: Modifier
) {
    // Zero width and height make QRCodeWriter return its minimum size, one matrix bit per module,
    // so matrix.width counts modules plus the margin. remember keyed on content re-encodes only
    // when the payload changes.
    val matrix = remember(content) {
        QRCodeWriter().encode(
            content,
            BarcodeFormat.QR_CODE,
            0,
            0,
            mapOf(EncodeHintType.MARGIN to 1)
        )
    }
    // The white background covers the whole canvas, including the leftover border, so only dark
    // modules need drawing.
    Canvas(modifier = modifier.background(Color.White)) {
        // Whole pixels per module, centred, so that no module edge is blurred between pixels.
        val cell = floor(size.minDimension / matrix.width)
        // Continuing the example: 600 - 22 * 27 = 6 px is left over, so start = 3 px on each side.
        val start = (size.minDimension - cell * matrix.width) / 2
        // x walks columns and y walks rows, and matrix.get(x, y) is true for a dark module.
        for (x in 0 until matrix.width) {
            for (y in 0 until matrix.height) {
                if (matrix.get(x, y)) {
                    drawRect(
                        color = Color.Black,
                        topLeft = Offset(start + x * cell, start + y * cell),
                        size = Size(cell, cell)
                    )
                }
            }
        }
    }
}

/**
 * The logged-in pane has four sections: subscription, settings, other actions and account,
 * followed by a spacer for the bottom navigation. The dialogs and the promo sheet are reached only
 * through the three callbacks.
 */
@Composable
private fun AuthProfile(
    navController: NavController,
    viewModel: ProfileViewModel,
    onActivatePromo: () -> Unit,
    onLogout: () -> Unit,
    onRemove: () -> Unit,
) {
    val context = LocalContext.current

    // user and subscription start as null, and every read below has a fallback. The pane therefore
    // renders placeholder values before the data arrives.
    val user by viewModel.user.collectAsState(initial = null)
    val subscription by viewModel.subscription.collectAsState(initial = null)
    // This is the StateFlow overload, so the device count always shows the flow's current value.
    val devicesCount by viewModel.devicesCount.collectAsState()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(start = 20.dp, top = 20.dp, end = 20.dp)
            .verticalScroll(rememberScrollState())
    ) {
        Text(
            text = stringResource(R.string.profile_header),
            modifier = Modifier.fillMaxWidth(),
            color = Color.White,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )

        SectionHeader(stringResource(R.string.profile_sub_header))
        Section {
            ProfileItem(
                icon = R.drawable.ic_profile_premium,
                title = stringResource(R.string.profile_plan_label),
                value = subscription.let {
                    // With no subscription, the no_subscription text is shown. A subscription
                    // whose name is null shows an empty value instead.
                    if (it != null) it.name ?: "" else stringResource(R.string.no_subscription)
                }
            ) {
                navController.navigate("SUB") {
                    // Pops back to the graph's start, saving the popped screens' state.
                    popUpTo(navController.graph.findStartDestination().id) {
                        saveState = true
                    }
                    // Prevents stacking a duplicate copy and restores state saved earlier.
                    launchSingleTop = true
                    restoreState = true
                }
            }
            // The expiry row appears only when a subscription exists. A date that
            // formatDateFromResponse cannot turn into text shows as empty.
            subscription?.let {
                ProfileItem(
                    icon = R.drawable.ic_profile_diamond,
                    title = stringResource(R.string.profile_plan_date_label),
                    value = Util.formatDateFromResponse(it.expiredAt) ?: ""
                )
            }
            // %.1f rounds to one decimal in the default locale, so 12.34 used and 100 limit give
            // "12.3 / 100.0" plus the megabyte string. Some locales use a comma as the decimal
            // separator instead.
            ProfileItem(
                icon = R.drawable.ic_profile_gift,
                title = stringResource(R.string.profile_free_traffic_header),
                value = String.format("%.1f", user?.freeTrafficUsed ?: 0.0) + " / " +
                    String.format("%.1f", user?.freeTrafficLimit ?: 0.0) + " " +
                    stringResource(R.string.megabyte)
            )
        }

        SectionHeader(stringResource(R.string.profile_settings_header))
        Section {
            // The value is the number reported by devicesCount, not the size of the devices list
            // held by ProfileScreen.
            ProfileItem(
                icon = R.drawable.ic_profile_phone,
                title = stringResource(R.string.profile_devices),
                value = devicesCount.toString()
            ) {
                navController.navigate("DEVICES")
            }
            // The protocol label shows only for "IKEV2" and "GHOSTWALK". Any other value,
            // including one not yet loaded by loadProtocol, shows an empty label, but the row
            // still opens the protocol screen.
            ProfileItem(
                icon = R.drawable.ic_profile_change_protocol_network,
                title = stringResource(R.string.profile_protocol_label),
                value = when (viewModel.protocol) {
                    "IKEV2" -> stringResource(R.string.protocol_list_alpha)
                    "GHOSTWALK" -> stringResource(R.string.protocol_list_gamma)
                    else -> ""
                }
            ) {
                navController.navigate("PROTOCOL")
            }
        }

        SectionHeader(stringResource(R.string.profile_other_header))
        Section {
            // Passing onActivatePromo as onClick gives the row its chevron; with no value, the
            // right side holds only that chevron.
            ProfileItem(
                icon = R.drawable.ic_profile_promo,
                title = stringResource(R.string.profile_activate_promo),
                onClick = onActivatePromo
            )
            ProfileItem(
                icon = R.drawable.ic_profile_referral,
                title = stringResource(R.string.profile_referral)
            ) {
                navController.navigate("REFERRAL")
            }
            // The button's colour is the label colour with a low alpha, giving a tinted background
            // for the full-strength text.
            ProfileButtonItem(
                icon = R.drawable.ic_profile_restore_premium,
                title = stringResource(R.string.profile_premium_restore),
                buttonColor = Color(0x1A5FBEC2),
                onClick = { viewModel.restoreGooglePurchases() }
            ) {
                // The lambda must read the restoring parameter rather than
                // viewModel.restoringPurchases. That way the outgoing and incoming content each
                // keep their own state during the transition.
                AnimatedContent(
                    targetState = viewModel.restoringPurchases,
                    label = ""
                ) { restoring: Boolean ->
                    // Restore button content: a small spinner while restoring, the label otherwise.
                    if (restoring) {
                        // The centered Row keeps the spinner in the middle of the space the label
                        // occupied.
                        Row(
                            verticalAlignment = Alignment.Top,
                            horizontalArrangement = Arrangement.Center,
                        ) {
                            // The spinner is 14.dp to match the 14.sp label, which keeps the button size
                            // close while swapping. The transparent track leaves only the arc, drawn in
                            // the label's color.
                            CircularProgressIndicator(
                                modifier = Modifier.size(14.dp),
                                trackColor = Color.Transparent,
                                color = Color(0xFF5FBEC2),
                                strokeWidth = 2.dp,
                            )
                        }
                    } else {
                        // It uses the same color as the spinner, so the swap keeps the button's hue.
                        Text(
                            text = stringResource(R.string.profile_premium_restore_btn_label),
                            color = Color(0xFF5FBEC2),
                            fontWeight = FontWeight.Medium,
                            fontSize = 14.sp,
                            textAlign = TextAlign.Center,
                        )
                    }
                }
            }
            // The share text is a store link built from packageName, so it follows the installed
            // app id. createChooser with a null title lets the system pick the chooser heading.
            ProfileButtonItem(
                icon = R.drawable.ic_profile_share,
                title = stringResource(R.string.profile_share),
                buttonColor = Color(0x1A108569),
                onClick = {
                    val sendIntent = Intent().apply {
                        action = Intent.ACTION_SEND
                        putExtra(
                            Intent.EXTRA_TEXT,
                            "https://play.google.com/store/apps/details?id=${context.packageName}"
                        )
                        type = "text/plain"
                    }
                    context.startActivity(Intent.createChooser(sendIntent, null))
                }
            ) {
                // This is the share button label. It uses the same 14.sp medium typography as the
                // other profile labels, and only its color differs.
                Text(
                    text = stringResource(R.string.profile_share_btn_label),
                    color = Color(0xFF108569),
                    fontWeight = FontWeight.Medium,
                    fontSize = 14.sp,
                )
            }
            // The market scheme with the package name opens the app's own store listing.
            ProfileButtonItem(
                icon = R.drawable.ic_profile_rate,
                title = stringResource(R.string.profile_rate),
                desc = stringResource(R.string.profile_rate_desc),
                buttonColor = Color(0x1AEEA447),
                onClick = {
                    context.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=${context.packageName}")
                        )
                    )
                }
            ) {
                // This is the rate button label, with the same typography as the share label. Its
                // distinct color is the only style difference.
                Text(
                    text = stringResource(R.string.profile_rate_btn_label),
                    color = Color(0xFFEEA447),
                    fontWeight = FontWeight.Medium,
                    fontSize = 14.sp,
                )
            }
        }

        SectionHeader(stringResource(R.string.profile_account_header))
        Section {
            // The email column takes weight(1f), which pushes the two 40 dp buttons to the right
            // edge.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = stringResource(R.string.profile_email_label),
                        color = Color.White,
                        fontSize = 13.sp,
                        modifier = Modifier.alpha(0.4f)
                    )
                    Text(
                        text = user?.email ?: "",
                        modifier = Modifier.padding(top = 4.dp),
                        color = Color.White,
                        fontSize = 15.sp
                    )
                }
                // The QR button opens the QR_AUTH route, a separate screen from the QR code drawn
                // in the logged-out pane.
                Button(
                    onClick = { navController.navigate("QR_AUTH") },
                    modifier = Modifier.size(40.dp),
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0x1A2DB5FF)),
                    contentPadding = PaddingValues(10.dp)
                ) {
                    // ContentScale.Inside only shrinks the QR icon and never enlarges it, so a small
                    // icon keeps its drawn size inside the filled row.
                    Image(
                        painter = painterResource(R.drawable.ic_profile_qrcode),
                        contentDescription = "QR Icon",
                        contentScale = ContentScale.Inside,
                        modifier = Modifier.fillMaxSize(),
                    )
                }
                // The logout button only raises the confirmation dialog; the logout itself happens
                // in ProfileScreen after the user confirms.
                Button(
                    onClick = onLogout,
                    modifier = Modifier
                        .padding(start = 10.dp)
                        .size(40.dp),
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0x1AB3331E)),
                    contentPadding = PaddingValues(10.dp)
                ) {
                    // No contentScale is given, so Image's default Fit applies and the logout icon
                    // can scale up to fill the row.
                    Image(
                        painter = painterResource(R.drawable.ic_profile_logout),
                        contentDescription = "LogOut Icon",
                        modifier = Modifier.fillMaxSize(),
                    )
                }
            }
            // The remove row reuses the dialog header string as its title and shows a chevron
            // because it has an onClick.
            ProfileItem(
                icon = R.drawable.ic_profile_trash,
                title = stringResource(R.string.remove_profile_confirm_header),
                titleColor = Color(0xFFB3331E),
                onClick = onRemove
            )
        }

        // This is the same bottom spacer as in the logged-out pane, so the account section can
        // scroll above the navigation bar.
        Spacer(modifier = Modifier.height(Util.getBottomNavHeight() + 20.dp).fillMaxWidth())
    }
}

/**
 * Section titles are dimmed to 0.3 alpha, fainter than the 0.4 used for values and descriptions.
 */
@Composable
private fun SectionHeader(text: String) {
    Text(
        text = text,
        modifier = Modifier
            .padding(top = 25.dp, bottom = 10.dp)
            .alpha(0.3f),
        color = Color.White,
        fontSize = 13.sp
    )
}

/**
 * The card style matches the cards in the logged-out pane: a faint tint and 10 dp corners, with
 * the horizontal inset set here so rows need only vertical padding.
 */
@Composable
private fun Section(content: @Composable () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color(0x0DF5FBFF), RoundedCornerShape(10.dp))
            .padding(horizontal = 20.dp, vertical = 4.dp)
    ) {
        content()
    }
}

/**
 * One row of a section: icon, title and an optional value on the right. Rows without onClick are
 * not clickable.
 */
@Composable
private fun ProfileItem(
    icon: Int,
    title: String,
    value: String? = null,
    titleColor: Color = Color.White,
    onClick: (() -> Unit)? = null
) {
    // clickable comes before the padding, so the full row height is the touch target. Rows without
    // onClick get plain Modifier, with no ripple or click handling.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (onClick != null) Modifier.clickable { onClick() } else Modifier)
            .padding(vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(icon),
            contentDescription = "Item icon",
            modifier = Modifier.size(20.dp)
        )
        // The title takes the remaining width, so the value and the chevron sit at the right edge.
        Text(
            text = title,
            modifier = Modifier
                .padding(start = 12.dp)
                .weight(1f),
            color = titleColor,
            fontSize = 15.sp
        )
        value?.let {
            Text(
                text = it,
                modifier = Modifier.alpha(0.4f),
                color = Color.White,
                fontSize = 13.sp
            )
        }
        // The chevron appears exactly when the row is clickable, matching the modifier above.
        if (onClick != null) {
            Image(
                painter = painterResource(R.drawable.ic_profile_change_protocol_chevron),
                contentDescription = "Chevron icon",
                modifier = Modifier
                    .padding(start = 8.dp)
                    .size(12.dp)
            )
        }
    }
}

/**
 * A section row with a small button on the right instead of a value.
 */
@Composable
private fun ProfileButtonItem(
    icon: Int,
    title: String,
    desc: String? = null,
    buttonColor: Color,
    onClick: () -> Unit,
    buttonContent: @Composable RowScope.() -> Unit
) {
    // The vertical padding is 8 dp rather than ProfileItem's 12 dp, since the button makes these
    // rows taller.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(icon),
            contentDescription = "Item icon",
            modifier = Modifier.size(20.dp)
        )
        // The text column takes the free width; its 10 dp end padding keeps long titles clear of
        // the button.
        Column(
            modifier = Modifier
                .padding(start = 12.dp, end = 10.dp)
                .weight(1f)
        ) {
            Text(
                text = title,
                color = Color.White,
                fontSize = 15.sp
            )
            desc?.let {
                Text(
                    text = it,
                    modifier = Modifier
                        .padding(top = 4.dp)
                        .alpha(0.4f),
                    color = Color.White,
                    fontSize = 12.sp,
                    lineHeight = 14.sp
                )
            }
        }
        // Button's content slot is itself a RowScope lambda, which is why buttonContent is typed
        // as RowScope and passed through unchanged.
        Button(
            onClick = onClick,
            shape = RoundedCornerShape(10.dp),
            colors = ButtonDefaults.buttonColors(containerColor = buttonColor),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
            content = buttonContent
        )
    }
}
