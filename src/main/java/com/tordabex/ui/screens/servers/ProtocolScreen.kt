/*
 * Lets the user pick one of two protocols, either by tapping a row or by letting the device's last
 * known location decide. ProtocolScreen loads the stored protocol once on entry. Each row compares
 * vm.protocol with its own value to decide whether it shows as selected. Tapping a row calls
 * updateProtocol and then loadProtocol. The calculate button checks the fine-location permission
 * first; it either calls calculateProtocol at once or asks for the permission. calculateProtocol
 * reverse-geocodes the last location, writes "GHOSTWALK" or "IKEV2" through updateProtocol and
 * reports the outcome with a toast.
 */
package com.tordabex.ui.screens.servers

import android.content.Context
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.Location
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.Animatable
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.tordabex.R
import com.tordabex.ui.components.ToastType
import com.tordabex.ui.screens.profile.protocol.ProtocolViewModel
import com.tordabex.util.ext.makeAppToast

/**
 * Shared content for the calculate button, defined once at top level. Its RowScope receiver
 * matches the content slot that Button expects.
 */
internal val calculateButtonContent: @Composable RowScope.() -> Unit =
    {
        Text(
            text = stringResource(R.string.protocol_calculate_btn_label),
            modifier = Modifier,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            color = Color(0xFF2DB5FF),
        )
    }

/**
 * Screen with a back button, the two protocol rows and the location-based calculate button.
 * Everything it changes goes through ProtocolViewModel.
 */
@Composable
fun ProtocolScreen(navController: NavController) {
    val context = LocalContext.current
    val vm = hiltViewModel<ProtocolViewModel>()
    // The launcher callback and the calculate button both hand this client to calculateProtocol.
    val fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)
    // The launcher is registered during composition so it can be launched later from the button.
    // The callback goes on only when permission is granted; a denial shows no toast and leaves the
    // protocol unchanged.
    val requestLocationPermissionStart = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
        onResult = { isGranted ->
            if (isGranted) calculateProtocol(fusedLocationClient, context, vm)
        }
    )

    // The Unit key runs this once when the screen enters composition, so the stored protocol is
    // read before the user interacts.
    LaunchedEffect(Unit) {
        vm.loadProtocol()
    }

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier
            .fillMaxSize()
            .animateContentSize()
            .background(Color(0xFF101010))
            .padding(start = 20.dp, top = 20.dp, end = 20.dp, bottom = 0.dp),
    ) {
        Box(modifier = Modifier.fillMaxWidth()) {
            Box(modifier = Modifier
                .size(36.dp)
                .align(Alignment.CenterStart)
                .background(Color(0x0DF5FBFF), CircleShape)
                .padding(12.dp)
                .clickable {
                    // Leaves the screen by popping the navigation back stack.
                    navController.popBackStack()
                }) {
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
                Text(
                    text = stringResource(R.string.protocol_header),
                    modifier = Modifier.animateContentSize(),
                    color = Color(0xFFFFFFFF),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
        ) {
            Text(
                text = stringResource(R.string.protocol_desc),
                color = Color(0xFF737373),
                fontSize = 16.sp,
                fontWeight = FontWeight.Normal,
                modifier = Modifier
                    .padding(top = 30.dp)
            )

            Text(
                text = stringResource(R.string.protocol_list_header),
                color = Color(0xFF737373),
                fontSize = 19.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier
                    .padding(top = 30.dp, bottom = 12.dp)
            )

            // The displayed type "IKEv2" differs in case from the stored value "IKEV2"; only the
            // upper-case string is compared and written. The click lambda ignores its argument and
            // writes the literal directly.
            ProtocolVariant(
                name = "Alpha",
                type = "IKEv2",
                selected = vm.protocol == "IKEV2",
                selectType = "IKEV2",
                desc = stringResource(R.string.protocol_list_alpha_desc)
            ) {
                // Reloads right after writing so that vm.protocol, and with it the selected flags
                // of both rows, reflects the stored value.
                vm.updateProtocol("IKEV2")

                vm.loadProtocol()
            }

            ProtocolVariant(
                name = "Gamma",
                type = "GhostWalk",
                selected = vm.protocol == "GHOSTWALK",
                selectType = "GHOSTWALK",
                desc = stringResource(R.string.protocol_list_gamma_desc)
            ) {
                vm.updateProtocol("GHOSTWALK")

                vm.loadProtocol()
            }

            // Permission check first. If granted, calculation starts immediately. If not granted,
            // the request result callback registered above runs the same calculation.
            Button(
                onClick = {
                    if (ContextCompat.checkSelfPermission(
                            context,
                            android.Manifest.permission.ACCESS_FINE_LOCATION
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        calculateProtocol(fusedLocationClient, context, vm)
                    } else {
                        requestLocationPermissionStart.launch(android.Manifest.permission.ACCESS_FINE_LOCATION)
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 20.dp),
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0x1A0281C9),
                ),
                contentPadding = PaddingValues(horizontal = 24.dp, vertical = 11.dp),
                content = calculateButtonContent,
            )

            Text(
                text = stringResource(R.string.protocol_calculate_desc),
                color = Color(0xFF737373),
                fontSize = 14.sp,
                fontWeight = FontWeight.Normal,
                modifier = Modifier
                    .padding(top = 3.dp)
            )
        }
    }
}

// Picks the protocol from the country of the last known location
private fun calculateProtocol(
    fusedLocationClient: FusedLocationProviderClient,
    context: Context,
    vm: ProtocolViewModel
) {
    // lastLocation can deliver null, for example when no recent fix exists. That case reaches the
    // outer run block and shows the failure toast.
    fusedLocationClient.lastLocation
        .addOnSuccessListener { location : Location? ->
            location?.let {
                val geocoder = Geocoder(context)
                // Asks for at most one address. A null list is handled by the run block below, and
                // an empty list by the check that follows.
                geocoder.getFromLocation(location.latitude, location.longitude, 1)?.let {
                    if(it.isEmpty()){
                        context.makeAppToast(context.getString(R.string.protocol_calculate_fail), ToastType.ERROR)
                        // The labelled return leaves the whole success listener, so neither
                        // protocol is written and the success toast is skipped.
                        return@addOnSuccessListener
                    }
                    // Only the first address's country code is tested against the three codes. For
                    // example, "CN" selects GHOSTWALK, while "DE" or a null code selects IKEV2.
                    if (listOf("RU", "IR", "CN").contains(it[0].countryCode)) {
                        vm.updateProtocol("GHOSTWALK")
                    } else {
                        vm.updateProtocol("IKEV2")
                    }
                    // Shown after either branch, because a protocol was written in both cases.
                    context.makeAppToast(context.getString(R.string.protocol_calculate_success), ToastType.SUCCESS)
                } ?: run {
                    context.makeAppToast(context.getString(R.string.protocol_calculate_fail), ToastType.ERROR)
                }
            } ?: run {
                context.makeAppToast(context.getString(R.string.protocol_calculate_fail), ToastType.ERROR)
            }
        }
}

/**
 * One selectable option row: an indicator and name on the left, the type on the right, and a
 * description below. Both the whole column and the indicator report selectType through onSelect.
 */
@Composable
fun ProtocolVariant(name: String, type: String, selected: Boolean,  selectType: String, desc: String, onSelect: (String) -> Unit) {
    val circleBackgroundAnimation = remember { Animatable(Color.Transparent) }
    LaunchedEffect(selected) {
        if (selected) {
            circleBackgroundAnimation.animateTo(Color(0xFF0998D4))
        } else {
            circleBackgroundAnimation.animateTo(Color.Transparent)
        }
    }
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier
            .fillMaxWidth()
            .clickable {
                // Tapping anywhere in the row selects it, not only the indicator.
                onSelect(selectType)
            }
    ) {
        Row(
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 10.dp, horizontal = 0.dp)
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // The indicator calls the same onSelect, so tapping it behaves the same as tapping
                // the row.
                Switch(
                    checked = selected,
                    onClick = {
                        onSelect(selectType)
                    })

                Text(
                    text = name,
                    color = Color(0xFFFFFFFF),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                    modifier = Modifier
                        .padding(start = 12.dp)
                )
            }

            Text(
                text = type,
                color = Color(0xFFFFFFFF),
                fontSize = 14.sp,
                modifier = Modifier.alpha(0.7f)
            )
        }

        Text(
            text = desc,
            color = Color(0xFF737373),
            fontSize = 14.sp,
            fontWeight = FontWeight.Normal,
            modifier = Modifier
                .padding(top = 2.dp)
        )
    }
}

/**
 * Round selection indicator. When checked is true, the background animates to the accent color and
 * a check icon animates in. When false, the circle keeps only the faint color and shows no icon.
 */
@Composable
fun Switch(
    modifier: Modifier = Modifier, checked: Boolean, onClick: () -> Unit
) {
    val trackColorAnimate = animateColorAsState(
        targetValue = if (checked) Color(0xFF2DB5FF) else Color(0x0DF5FBFF),
        label = ""
    )

    Row(
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier.then(modifier)
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {

            Box(
                modifier = Modifier
                    .size(24.dp)
                    .background(trackColorAnimate.value, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                // AnimatedContent transitions between the checked and unchecked content, so the
                // icon animates in and out instead of popping.
                AnimatedContent(targetState = checked) {
                    if (it) {
                        Image(
                            painter = painterResource(id = R.drawable.ic_fab_check),
                            contentDescription = "Check icon",
                            modifier = Modifier
                                .size(20.dp)
                                .align(Alignment.Center)
                        )
                    }
                }
            }
        }
    }
}
