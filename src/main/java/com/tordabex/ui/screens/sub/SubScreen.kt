/*
 * Renders the subscription purchase screen: a grid of tariffs from SubViewModel, a list of
 * features, and a bar of three payment buttons pinned to the bottom. On first composition it asks
 * the view model to set up billing and load tariffs. When the tariff list arrives, it is split
 * into rows of two, a default tariff is chosen, and each TariffItem writes taps back into
 * selectedTariff. The payment buttons read that selection and the collected user, then either
 * route to the PROFILE destination or start a payment flow and log a purchase event. Broadcasts
 * and the robokassaLink state bring results back, reloading the subscription, opening links and
 * showing the success sheet.
 */
package com.tordabex.ui.screens.sub

import android.net.Uri
import android.view.MotionEvent
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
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
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInteropFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.appsflyer.AFInAppEventParameterName
import com.appsflyer.AFInAppEventType
import com.appsflyer.AppsFlyerLib
import com.tordabex.R
import com.tordabex.model.Package
import com.tordabex.ui.components.sheets.SuccessPaySheet
import com.tordabex.util.SystemBroadcastReceiver
import com.tordabex.util.Util
import com.tordabex.util.ext.findAndroidActivity
import kotlinx.coroutines.launch

/**
 * The opt-in is needed for ModalBottomSheet and rememberModalBottomSheetState, which the success
 * sheet at the end of the screen uses.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SubScreen(navController: NavController) {
    val uriHandler = LocalUriHandler.current
    val context = LocalContext.current
    // Used only by the handler for the purchase broadcast below.
    val scope = rememberCoroutineScope()

    // hiltViewModel scopes the view model to the current navigation back stack entry, so its
    // tariff and link state survive recomposition of this screen.
    val vm = hiltViewModel<SubViewModel>()
    // Starts as null until the flow emits. Every button treats a null user as signed out and sends
    // the tap to PROFILE, so taps made before the first emission do the same.
    val user by vm.user.collectAsState(null)

    // Tariffs split into rows of at most two and rebuilt by the effect below. While it is empty,
    // the body shows skeleton placeholders instead of tariffs.
    var groupedTariff by remember { mutableStateOf<List<List<Package>>>(listOf()) }
    // The single highlighted tariff, read by all three payment buttons. It stays null until
    // tariffs load, and each button treats null differently (see each onClick).
    var selectedTariff by remember { mutableStateOf<Package?>(null) }
    // Keyed on Unit, so it runs once when the screen enters composition. Billing setup is
    // requested before tariffs are loaded.
    LaunchedEffect(Unit) {
        vm.initBillingClient()
        vm.loadTariffs()
    }

    // Restarts whenever the vm.tariffs key changes. An empty list leaves the previous grouping and
    // selection as they were.
    LaunchedEffect(vm.tariffs) {
        if (vm.tariffs.isNotEmpty()) {
            val newGroupedTariff = mutableListOf<MutableList<Package>>()
            // Example: tariffs [a, b, c] give rows [[a, b], [c]]. Indexes 0 and 2 each open a new
            // row, and index 1 joins the row opened by 0.
            vm.tariffs.forEachIndexed { index, tariff ->
                if (index % 2 == 0) newGroupedTariff.add(mutableListOf())
                // Sets the default selection. Each one-month tariff overwrites it, so the last
                // match wins. With no match the previous value stays, which is null on the first
                // load. Each rerun of this effect can replace a choice the user already made.
                if (tariff.durationType == "MONTH" && tariff.duration == 1) selectedTariff = tariff
                newGroupedTariff.last().add(tariff)
            }
            // Assigned once after the loop, so the grid recomposes with complete rows rather than
            // partial ones.
            groupedTariff = newGroupedTariff
        }
    }

    // Controls the success bottom sheet. The purchase broadcast sets it; dismissing the sheet or
    // the sheet's own callback clears it.
    var showSuccessBuy by remember { mutableStateOf(false) }
    val sheetState = rememberModalBottomSheetState()
    // Handles the "GOOGLE_SUB_BOUGHT" action. Inside one launched coroutine, reloadSub is called
    // first and the success flag is set right after it.
    SystemBroadcastReceiver("GOOGLE_SUB_BOUGHT") {
        scope.launch {
            vm.reloadSub()
            showSuccessBuy = true
        }
    }

    // The sync action only refreshes the subscription and shows no sheet.
    SystemBroadcastReceiver("GOOGLE_SUB_SYNC") {
        vm.reloadSub()
    }

    // Reacts when the view model publishes a link after the card button calls
    // generateRobokassaLink. The null check makes a rerun with a null key do nothing.
    LaunchedEffect(vm.robokassaLink) {
        if (vm.robokassaLink != null) {
            // Logs a purchase event priced from the selected tariff. For example, a localizedPrice
            // of "$4.99" has the dollar sign removed and becomes 4.99f, always tagged as USD. The
            // crypto and Google Pay buttons repeat the same conversion.
            AppsFlyerLib.getInstance().logEvent(context, AFInAppEventType.PURCHASE, mapOf(
                AFInAppEventParameterName.REVENUE to selectedTariff?.localizedPrice!!.replace("$", "").toFloat(),
                AFInAppEventParameterName.CURRENCY to "USD"
            ))
            uriHandler.openUri(vm.robokassaLink!!)
            // Called only after openUri has been handed the link, returning the link state to the
            // view model once it has been used.
            vm.resetRobokassaLink()
        }
    }


    // Root container. The bottom padding keeps content above the bottom navigation, and the
    // scrolling column and the payment bar sit inside it as stacked siblings.
    Box(modifier = Modifier
        .fillMaxSize()
        .padding(bottom = Util.getBottomNavHeight())
        .background(Color(0xFF101010))
        .padding(20.dp)) {
        // Scrolls independently of the payment bar. The 140dp bottom padding is larger than the
        // bar's 125dp height, so the last texts can scroll clear of the bar drawn over them.
        Column(Modifier
            .verticalScroll(rememberScrollState())
            .fillMaxWidth()
            .align(Alignment.TopCenter)
            .padding(bottom = 140.dp)) {
            // Заголовок
            Text(
                text = stringResource(id = R.string.sub_screen_header),
                modifier = Modifier.align(Alignment.CenterHorizontally),
                color = Color.White,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 22.sp
            )

            // Uses Util.annotatedStringResource instead of stringResource, so this resource is
            // shown as an annotated string.
            Text(
                text = Util.annotatedStringResource(R.string.sub_screen_description),
                modifier = Modifier
                    .padding(top = 10.dp, bottom = 5.dp)
                    .align(Alignment.CenterHorizontally),
                color = Color.White,
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
                lineHeight = 14.sp
            )

            // Loaded tariffs replace the skeletons. While groupedTariff is empty, two fixed rows
            // of two placeholders are shown, however many tariffs later arrive.
            if (groupedTariff.isNotEmpty()) {
                groupedTariff.forEach { items ->
                    Row(
                        modifier = Modifier
                            .padding(top = 16.dp)
                            .fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween
                    ) {
                        // The item's index within its row (0 or 1) decides its width and side
                        // padding in TariffItem.
                        items.forEachIndexed { index, tariff ->
                            TariffItem(tariff, selectedTariff, index) {
                                // Only changes the local selection. No purchase starts until a
                                // payment button is pressed.
                                selectedTariff = tariff
                            }
                        }
                    }
                }
            } else {
                // Placeholders while tariffs are loading
                Row(
                    modifier = Modifier
                        .padding(top = 16.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    // Same split as TariffItem: the first placeholder takes half the row with a
                    // 5dp gap on its right, and the second, measured after it, fills what the row
                    // has left.
                    TariffSkeleton(Modifier.fillMaxWidth(0.5f).height(100.dp).padding(end = 5.dp))
                    TariffSkeleton(Modifier.fillMaxWidth(1f).height(100.dp).padding(start = 5.dp))
                }
                Row(
                    modifier = Modifier
                        .padding(top = 16.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    TariffSkeleton(Modifier.fillMaxWidth(0.5f).height(100.dp).padding(end = 5.dp))
                    TariffSkeleton(Modifier.fillMaxWidth(1f).height(100.dp).padding(start = 5.dp))
                }
            }

            Text(
                text = stringResource(id = R.string.sub_screen_features_header),
                modifier = Modifier.padding(top = 25.dp, bottom = 15.dp),
                color = Color.White.copy(alpha = 0.6f),
                fontSize = 14.sp,
                lineHeight = 14.sp
            )

            // The three feature rows share this layout and differ only in badge color, icon and
            // string resources.
            Row(
                Modifier
                    .padding(top = 5.dp)
                    .fillMaxWidth()
                    .background(Color(0xFF181818), RoundedCornerShape(10.dp))
                    .padding(horizontal = 14.dp, vertical = 9.dp)
            ) {
                // A colored 18dp circle with a 12dp icon centred inside it.
                Box(Modifier.size(18.dp).background(Color(0xFFCC3E6E), CircleShape)) {
                    Image(
                        painter = painterResource(id = R.drawable.ic_sub_shield),
                        contentDescription = "Shield Icon",
                        modifier = Modifier.size(12.dp).align(Alignment.Center)
                    )
                }
                Column(Modifier.padding(start = 10.dp)) {
                    Text(
                        text = stringResource(id = R.string.sub_screen_feature_1_header),
                        color = Color.White,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold,
                        lineHeight = 13.sp
                    )
                    Text(
                        text = stringResource(id = R.string.sub_screen_feature_1_desc),
                        modifier = Modifier.padding(top = 5.dp),
                        color = Color.White,
                        fontSize = 12.sp,
                        lineHeight = 12.sp
                    )
                }
            }

            Row(
                Modifier
                    .padding(top = 5.dp)
                    .fillMaxWidth()
                    .background(Color(0xFF181818), RoundedCornerShape(10.dp))
                    .padding(horizontal = 14.dp, vertical = 9.dp)
            ) {
                Box(Modifier.size(18.dp).background(Color(0xFFAD47DE), CircleShape)) {
                    Image(
                        painter = painterResource(id = R.drawable.ic_sub_bolt),
                        contentDescription = "Shield Icon",
                        modifier = Modifier.size(12.dp).align(Alignment.Center)
                    )
                }
                Column(Modifier.padding(start = 10.dp)) {
                    Text(
                        text = stringResource(id = R.string.sub_screen_feature_2_header),
                        color = Color.White,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold,
                        lineHeight = 13.sp
                    )
                    Text(
                        text = stringResource(id = R.string.sub_screen_feature_2_desc),
                        modifier = Modifier.padding(top = 5.dp),
                        color = Color.White,
                        fontSize = 12.sp,
                        lineHeight = 12.sp
                    )
                }
            }

            Row(
                Modifier
                    .padding(top = 5.dp)
                    .fillMaxWidth()
                    .background(Color(0xFF181818), RoundedCornerShape(10.dp))
                    .padding(horizontal = 14.dp, vertical = 9.dp)
            ) {
                Box(Modifier.size(18.dp).background(Color(0xFF8B5AFC), CircleShape)) {
                    Image(
                        painter = painterResource(id = R.drawable.ic_sub_message),
                        contentDescription = "Shield Icon",
                        modifier = Modifier.size(12.dp).align(Alignment.Center)
                    )
                }
                Column(Modifier.padding(start = 10.dp)) {
                    Text(
                        text = stringResource(id = R.string.sub_screen_feature_3_header),
                        color = Color.White,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold,
                        lineHeight = 13.sp
                    )
                    Text(
                        text = stringResource(id = R.string.sub_screen_feature_3_desc),
                        modifier = Modifier.padding(top = 5.dp),
                        color = Color.White,
                        fontSize = 12.sp,
                        lineHeight = 12.sp
                    )
                }
            }

            // Tapping this text asks the view model to restore earlier Google purchases. Nothing
            // on this screen changes directly as a result.
            Text(
                text = stringResource(id = R.string.restore_buy),
                modifier = Modifier
                    .padding(top = 20.dp)
                    .align(Alignment.CenterHorizontally)
                    .clickable { vm.restoreGooglePay() },
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                lineHeight = 14.sp
            )

            Text(
                text = stringResource(id = R.string.subscription_screen_cancel_info),
                modifier = Modifier
                    .padding(top = 15.dp)
                    .alpha(0.4f)
                    .fillMaxWidth(),
                color = Color.White,
                fontSize = 12.sp,
                textAlign = TextAlign.Center,
                lineHeight = 15.sp
            )
        }

        // Payment bar pinned to the bottom of the root Box. Its opaque background matches the
        // screen, so scrolled content passing beneath is hidden, and Arrangement.Bottom keeps the
        // buttons at its lower edge.
        Column(
            Modifier
                .fillMaxWidth()
                .align(Alignment.BottomCenter)
                .height(125.dp)
                .background(Color(0xFF101010)),
            verticalArrangement = Arrangement.Bottom
        ) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                // Card payment. With no user it goes to PROFILE. With a user it requests a payment
                // link, and the robokassaLink effect above opens that link later rather than this
                // handler.
                Button(
                    onClick = {
                        if (user == null) {
                            // Pops back to the graph's start destination while saving its state,
                            // avoids stacking a second PROFILE, and restores PROFILE's saved state
                            // if it has any. All three buttons use the same options.
                            navController.navigate("PROFILE") {
                                popUpTo(navController.graph.startDestinationId) { saveState = true }
                                launchSingleTop = true
                                restoreState = true
                            }
                        } else {
                            // selectedTariff is passed as it is, so the call can receive null if
                            // no tariff has been chosen yet.
                            vm.generateRobokassaLink(selectedTariff)
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth(0.5f)
                        .padding(end = 5.dp)
                        .height(42.dp),
                    shape = RoundedCornerShape(16.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(0xFF1C2A35),
                        contentColor = Color(0xFFCCF6FF)
                    ),
                    border = BorderStroke(1.dp, Color(0xFF233841)),
                    contentPadding = PaddingValues(horizontal = 24.dp)
                ) {
                    Image(
                        modifier = Modifier
                            .size(15.dp)
                            .align(Alignment.CenterVertically),
                        painter = painterResource(id = R.drawable.ic_sub_card),
                        contentDescription = "Card Icon"
                    )
                    Text(
                        modifier = Modifier
                            .padding(start = 10.dp)
                            .align(Alignment.CenterVertically),
                        text = stringResource(R.string.sub_screen_buy_method_card),
                        fontSize = 13.sp,
                        lineHeight = 13.sp
                    )
                }

                // Crypto payment needs both a user and a selected tariff. In any other case,
                // including a signed-in user with nothing selected, it goes to PROFILE.
                Button(
                    onClick = {
                        if (user != null && selectedTariff != null) {
                            // Logged before the browser opens, using the same price conversion as
                            // the robokassaLink effect.
                            AppsFlyerLib.getInstance().logEvent(context, AFInAppEventType.PURCHASE, mapOf(
                                AFInAppEventParameterName.REVENUE to selectedTariff!!.localizedPrice!!.replace("$", "").toFloat(),
                                AFInAppEventParameterName.CURRENCY to "USD"
                            ))
                            // The email is URI-encoded so characters such as @ or + survive as a
                            // query value, and a null email becomes an empty parameter. The tariff
                            // id is appended without encoding.
                            uriHandler.openUri(
                                "https://api.vpn-service.example/api/v1/billing/adv-cash/payment-url?email=" +
                                        Uri.encode(user?.email ?: "") + "&tariffId=" + selectedTariff?.id
                            )
                        } else {
                            navController.navigate("PROFILE") {
                                popUpTo(navController.graph.startDestinationId) { saveState = true }
                                launchSingleTop = true
                                restoreState = true
                            }
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth(1f)
                        .padding(start = 5.dp)
                        .height(42.dp),
                    shape = RoundedCornerShape(16.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(0xFF1D1A28),
                        contentColor = Color(0xFFB7ACD1)
                    ),
                    border = BorderStroke(1.dp, Color(0xFF2D274C)),
                    contentPadding = PaddingValues(horizontal = 24.dp)
                ) {
                    Image(
                        modifier = Modifier
                            .size(15.dp)
                            .align(Alignment.CenterVertically),
                        painter = painterResource(id = R.drawable.ic_sub_crypto),
                        contentDescription = "Card Icon"
                    )
                    Text(
                        modifier = Modifier
                            .padding(start = 10.dp)
                            .align(Alignment.CenterVertically),
                        text = stringResource(R.string.sub_screen_buy_method_crypto),
                        fontSize = 13.sp,
                        lineHeight = 13.sp
                    )
                }
            }

            // Google Pay: does nothing while no tariff is selected, sends a signed-out user to
            // PROFILE, and otherwise starts billing for the selected tariff.
            Button(
                onClick = {
                    if (selectedTariff != null) {
                        if (user == null) {
                            navController.navigate("PROFILE") {
                                popUpTo(navController.graph.startDestinationId) { saveState = true }
                                launchSingleTop = true
                                restoreState = true
                            }
                        } else {
                            // inAppPurchase is nullable. Only true takes the one-time product
                            // path; false and null both take the subscription path.
                            if (selectedTariff!!.inAppPurchase == true) {
                                // Both billing calls receive the Activity found from the
                                // composition's context through findAndroidActivity.
                                vm.startBuyByGooglePayProduct(selectedTariff!!, context.findAndroidActivity())
                            } else {
                                vm.startBuyByGooglePay(selectedTariff!!, context.findAndroidActivity())
                            }
                            // Logged right after the billing flow is requested, not when it
                            // finishes. The success sheet instead follows the "GOOGLE_SUB_BOUGHT"
                            // broadcast.
                            AppsFlyerLib.getInstance().logEvent(context, AFInAppEventType.PURCHASE, mapOf(
                                AFInAppEventParameterName.REVENUE to selectedTariff!!.localizedPrice!!.replace("$", "").toFloat(),
                                AFInAppEventParameterName.CURRENCY to "USD"
                            ))
                        }
                    }
                },
                modifier = Modifier
                    .fillMaxWidth(1f)
                    .padding(top = 5.dp)
                    .height(42.dp),
                shape = RoundedCornerShape(16.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFF232323),
                    contentColor = Color.White
                ),
                border = BorderStroke(1.dp, Color(0xFF3B3B3B)),
                contentPadding = PaddingValues(horizontal = 24.dp)
            ) {
                Image(
                    modifier = Modifier
                        .size(15.dp)
                        .align(Alignment.CenterVertically),
                    painter = painterResource(id = R.drawable.ic_google_pay),
                    contentDescription = "Card Icon"
                )
                Text(
                    modifier = Modifier
                        .padding(start = 10.dp)
                        .align(Alignment.CenterVertically),
                    text = stringResource(R.string.sub_screen_buy_method_google_pay),
                    fontSize = 13.sp,
                    lineHeight = 13.sp
                )
            }

            // Legal links placed at opposite ends of the row, each opened through the platform URI
            // handler.
            Row(
                modifier = Modifier
                    .padding(top = 5.dp)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                Text(
                    text = stringResource(id = R.string.sub_oferta),
                    modifier = Modifier
                        .padding(top = 7.dp)
                        .alpha(0.4f)
                        .clickable { uriHandler.openUri("https://vpn-service.example/oferta") },
                    color = Color.White,
                    fontSize = 12.sp,
                    lineHeight = 15.sp
                )
                Text(
                    text = stringResource(id = R.string.sub_conf),
                    modifier = Modifier
                        .padding(top = 7.dp)
                        .alpha(0.4f)
                        .clickable { uriHandler.openUri("https://vpn-service.example/confidential") },
                    color = Color.White,
                    fontSize = 12.sp,
                    lineHeight = 15.sp
                )
            }
        }
    }

    // The sheet exists only while showSuccessBuy is true. Both the outside dismiss and
    // SuccessPaySheet's callback close it by clearing the flag.
    if (showSuccessBuy) {
        ModalBottomSheet(
            onDismissRequest = { showSuccessBuy = false },
            sheetState = sheetState,
            containerColor = Color(0xFF101010)
        ) {
            SuccessPaySheet { showSuccessBuy = false }
        }
    }
}

/**
 * The opt-in is required by pointerInteropFilter, used below for the press effect.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun TariffItem(tariff: Package, selectedTariff: Package?, index: Int, onClick: () -> Unit) {
    // Compares ids rather than instances, so a re-created Package with the same id stays
    // highlighted. The border fades between the accent color and transparent instead of switching
    // instantly.
    val borderColor by animateColorAsState(if (selectedTariff?.id == tariff.id) Color(0xFF636FFB) else Color.Transparent)
    // Set from raw touch events below and used only to drive the scale animation.
    var isPressed by remember { mutableStateOf(false) }

    // Shrinks to 90% while pressed and animates back to full size on release or cancel.
    val scale by animateFloatAsState(targetValue = if (isPressed) 0.9f else 1f)

    // Index 0 gets half the row with a 5dp right gap. Index 1 gets a 5dp left gap and fills the
    // rest, so a lone last item in an odd-length list stays half width on the left. Scale is
    // applied to this outer box, so the discount badge shrinks along with the card.
    Box(
        Modifier
            .padding(
                start = if (index == 1) 5.dp else 0.dp,
                end = if (index == 0) 5.dp else 0.dp
            )
            .fillMaxWidth(if (index == 0) 0.5f else 1f)
            .scale(scale)
    ) {
        // The filter returns true for every event, so the card consumes the whole gesture stream
        // itself instead of using clickable.
        Column(
            Modifier
                .fillMaxWidth()
                .background(Color(0xFF181818), RoundedCornerShape(12.dp))
                .border(1.dp, borderColor, shape = RoundedCornerShape(12.dp))
                .padding(15.dp)
                .pointerInteropFilter { event ->
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> isPressed = true
                        // A release calls onClick first, so the selection changes before the card
                        // starts scaling back.
                        MotionEvent.ACTION_UP -> {
                            onClick()
                            isPressed = false
                        }
                        // A cancelled gesture only resets the press and never calls onClick.
                        MotionEvent.ACTION_CANCEL -> isPressed = false
                    }
                    true
                }
        ) {
            // A missing name or price is shown as empty text.
            Text(
                text = tariff.localizedName ?: "",
                modifier = Modifier.align(Alignment.CenterHorizontally),
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 14.sp
            )

            Divider(
                modifier = Modifier.padding(
                    horizontal = 15.dp,
                    vertical = 10.dp
                ), color = Color.White.copy(alpha = 0.1f)
            )

            Text(
                text = tariff.localizedPrice ?: "",
                modifier = Modifier.align(Alignment.CenterHorizontally),
                fontSize = 14.sp,
                color = Color.White.copy(alpha = 0.4f),
                lineHeight = 14.sp
            )
        }

        // The badge appears only for a non-null, non-empty newDiscount. It is aligned to the
        // bottom centre of the card and pushed 7dp down so it straddles the lower border.
        if (!tariff.newDiscount.isNullOrEmpty()) {
            Box(
                modifier = Modifier
                    .offset(y = 7.dp)
                    .height(16.dp)
                    .background(
                        color = Color(0xFF636FFB),
                        shape = RoundedCornerShape(
                            4.dp
                        )
                    )
                    .padding(horizontal = 10.dp)
                    .align(Alignment.BottomCenter)
            ) {
                Text(
                    text = tariff.newDiscount,
                    modifier = Modifier.align(Alignment.Center),
                    color = Color.White,
                    fontSize = 10.sp,
                    lineHeight = 10.sp
                )
            }
        }
    }
}

@Composable
fun TariffSkeleton(modifier: Modifier = Modifier) {
    val infiniteTransition = rememberInfiniteTransition(label = "shimmer")
    // Sweeps linearly from -1.5 to 1.5 over 500ms, then back, and repeats forever.
    val shimmerOffset by infiniteTransition.animateFloat(
        initialValue = -1.5f,
        targetValue = 1.5f,
        animationSpec = infiniteRepeatable(
            animation = tween(500, easing = LinearEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "shimmer"
    )

    // Two translucent tints of one light color, with the first more opaque than the second. The
    // gradient runs from the first to the second.
    val shimmerColors = listOf(
        Color(0x26F5FBFF),
        Color(0x0DF5FBFF)
    )

    // The screen width drives the gradient position, so the sweep distance grows with wider
    // devices.
    val screenWidth = LocalConfiguration.current.screenWidthDp

    // The gradient start follows shimmerOffset while the end keeps the default, so the color
    // transition slides across the box. For example, on a screen 360 wide the start x swings
    // between -540 and 540.
    Box(
        modifier = modifier
            .background(
                brush = Brush.linearGradient(
                    colors = shimmerColors,
                    start = Offset(
                        screenWidth.toFloat() * shimmerOffset,
                        0f
                    )
                ),
                shape = RoundedCornerShape(12.dp)
            )
    )
}
