/*
 * Renders the referral screen: a card with earned bonus points and the user's promocode, a
 * description, the current balance, and one progress card per tariff that can be bought with that
 * balance. The user record comes from the view model's `user` flow and stays null until the first
 * emission, so every read falls back to "0" or an empty string. Buying goes through
 * `viewModel.buyByBalls`; its callback stores the bought id and raises a flag that opens a success
 * sheet, and `getBoughtDays` maps that id back to a tariff's length in days. A second bottom sheet
 * for activating a promocode has its own remembered flag, so the two sheets open and close
 * independently.
 */
package com.tordabex.ui.screens.profile.referral

import android.content.Intent
import android.text.Html
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.paint
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.google.firebase.analytics.FirebaseAnalytics
import com.tordabex.R
import com.tordabex.ui.components.sheets.SuccessBallPaySheet
import com.tordabex.ui.screens.profile.ActivatePromocodeSheet

/**
 * Opt-in is needed because `ModalBottomSheet` and `rememberModalBottomSheetState` are experimental
 * Material 3 APIs.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ReferralScreen(
    navController: NavController
) {
    // The context is captured once so the click handlers below can read strings, log analytics and
    // start the share activity outside composition.
    val context = LocalContext.current
    // `hiltViewModel()` takes its owner from `LocalViewModelStoreOwner`, so under Navigation the
    // view model lives as long as this back stack entry and survives recomposition.
    val viewModel: ReferralViewModel = hiltViewModel()

    // Setting this flag to true adds the promocode sheet to composition; it is cleared both on
    // dismiss and from the sheet's own close callback.
    val showActivatePromocodeSheet = remember { mutableStateOf(false) }
    val activatePromocodeSheetState = rememberModalBottomSheetState()

    val showSuccessBuySheet = remember { mutableStateOf(false) }
    // Holds the tariff id returned by the purchase callback; it stays null until a purchase
    // succeeds, and the success sheet needs it to be non-null.
    val successBuySheetId = remember { mutableStateOf<String?>(null) }
    val successBuySheetState = rememberModalBottomSheetState()

    // With `initial = null` the first frames draw with defaults, and each later emission
    // recomposes every field that reads `user`.
    val user = viewModel.user.collectAsState(initial = null).value

    val referralDescription = remember { mutableStateOf("")}
    LaunchedEffect(key1 = user) {
        user?.let {
            referralDescription.value = String.format(
                context.getString(R.string.referral_description),
                it.promocodeGiveBall,
                it.promocodeEarnBall
            )
        }
    }

    // The header sits outside the scrolling column below, so the back button and title stay fixed
    // while the cards scroll.
    Column(
        modifier = Modifier
            .background(Color(0xFF101010))
            .padding(20.dp)
    ) {
        // A Box overlays the back button at the start with the title at the center, so the title
        // stays centered on the full width whatever the button's size.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 12.dp)
        ) {
            // The circle is drawn before the 12dp padding, which leaves a 12dp square for the
            // icon; `clickable` comes after that padding, so it applies to the inner square.
            Box(
                modifier = Modifier
                    .size(36.dp)
                    .align(Alignment.CenterStart)
                    .background(Color(0x0DF5FBFF), CircleShape)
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
            Text(
                text = stringResource(R.string.referral_header),
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                color = Color.White,
                modifier = Modifier.align(Alignment.Center)
            )
            Spacer(modifier = Modifier)
        }
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
        ) {
            // `FillBounds` stretches the card image to whatever height the two rows need, so the
            // background follows the content instead of keeping its own aspect ratio.
            Column(
                verticalArrangement = Arrangement.Center,
                modifier = Modifier
                    .padding(top = 30.dp)
                    .fillMaxWidth()
                    .paint(
                        painterResource(id = R.drawable.bg_referral_check),
                        contentScale = ContentScale.FillBounds
                    )
                    .padding(horizontal = 20.dp)
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // Both header columns take an equal half of the width, matching the value row
                    // below so each label sits over its own value.
                    Column(
                        modifier = Modifier.weight(.5f)
                    ) {
                        Text(
                            text = stringResource(R.string.referral_card_ball_header),
                            fontSize = 13.sp,
                            color = Color.White,
                            maxLines = 1,
                            modifier = Modifier.alpha(0.6f)
                        )
                    }
                    Column(
                        modifier = Modifier.weight(0.5f)
                    ) {
                        Text(
                            text = stringResource(R.string.referral_card_code_header),
                            fontSize = 13.sp,
                            color = Color.White,
                            maxLines = 1,
                            modifier = Modifier.alpha(0.6f)
                        )
                    }
                }
                // The value row uses the same half-and-half split; its vertical centering lines up
                // the 44sp number with the promocode chips.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 6.dp)
                ) {
                    Column(
                        modifier = Modifier.weight(.5f)
                    ) {
                        // A 35sp line height on 44sp text tightens the large number's vertical
                        // box; a null user or a null value shows "0".
                        Text(
                            text = user?.promocodeEarnBall?.toString() ?: "0",
                            fontSize = 44.sp,
                            lineHeight = 35.sp,
                            fontWeight = FontWeight.Bold,
                            color = Color(0xFF47C8DF)
                        )
                    }
                    Column(
                        modifier = Modifier.weight(.5f)
                    ) {
                        Row(
                            modifier = Modifier
                                .background(Color(0xFF070D24), RoundedCornerShape(8.dp))
                                .padding()
                                .padding(7.dp)
                        ) {
                            // The promocode stays empty until the user loads.
                            Text(
                                text = user?.promocode ?: "",
                                fontSize = 15.sp,
                                color = Color.White,
                                maxLines = 1
                            )
                            // Tapping this icon sends the code through a share intent rather than
                            // writing it to the clipboard.
                            Image(
                                painter = painterResource(id = R.drawable.ic_copy_promocode),
                                contentDescription = "Copy icon",
                                modifier = Modifier
                                    .padding(start = 7.dp)
                                    .size(20.dp)
                                    .clickable {
                                        // The share text is the `referral_copy_text` resource with
                                        // the promocode put in its placeholder, or an empty string
                                        // if the user has not loaded yet.
                                        val textToShare = String.format(
                                            context.getString(R.string.referral_copy_text),
                                            user?.promocode ?: ""
                                        )
                                        // `EXTRA_TEXT` gets the Spanned result of `Html.fromHtml`
                                        // in compact mode, not the raw markup, and the type is
                                        // declared as `text/html`.
                                        val sendIntent = Intent().apply {
                                            action = Intent.ACTION_SEND
                                            putExtra(
                                                Intent.EXTRA_TEXT,
                                                Html.fromHtml(textToShare, Html.FROM_HTML_MODE_COMPACT)
                                            )
                                            type = "text/html"
                                        }
                                        // The analytics event has no parameters and is logged
                                        // before the activity starts, so it is recorded on every
                                        // tap, whatever the share target does.
                                        FirebaseAnalytics.getInstance(context)
                                            .logEvent("copy_referral", null)
                                        // The intent goes to `startActivity` directly, without
                                        // `Intent.createChooser`.
                                        context.startActivity(sendIntent)
                                    }
                            )
                        }
                        // This chip only flips the flag; the activation itself happens inside
                        // `ActivatePromocodeSheet`.
                        Row(
                            modifier = Modifier
                                .padding(top = 10.dp)
                                .background(
                                    Color(0xFF070D24),
                                    RoundedCornerShape(8.dp)
                                )
                                .padding(horizontal = 10.dp, vertical = 3.dp)
                                .clickable { showActivatePromocodeSheet.value = true }
                        ) {
                            Text(
                                text = stringResource(R.string.referral_activate_promo_btn_label),
                                color = Color.White,
                                fontSize = 13.sp,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis
                            )
                        }
                    }
                }
            }
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 20.dp)
                    .background(Color(0x0DF5FBFF), RoundedCornerShape(10.dp))
                    .padding(10.dp)
            ) {
                // The same resource is formatted each composition with the give value first and
                // the earn value second, so the placeholders in `referral_description` must follow
                // that order; each defaults to 0 while the user is null.
                Text(
                    text = String.format(
                        stringResource(R.string.referral_description),
                        user?.promocodeGiveBall ?: 0,
                        user?.promocodeEarnBall ?: 0
                    ),
                    color = Color.White,
                    fontSize = 13.sp,
                    lineHeight = 17.sp
                )
            }
            Column(
                modifier = Modifier.padding(top = 20.dp)
            ) {
                Text(
                    text = stringResource(R.string.referral_code_label),
                    fontSize = 13.sp,
                    color = Color.White,
                    maxLines = 1,
                    modifier = Modifier.alpha(0.6f)
                )
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 7.dp)
                        .background(Color(0x0DF5FBFF), RoundedCornerShape(15.dp))
                        .padding(vertical = 11.dp, horizontal = 15.dp)
                ) {
                    // The balance is cut down to a whole number: 12.9 shows as "12", and a null
                    // user shows "0".
                    Text(
                        text = user?.balance?.toInt()?.toString() ?: "0",
                        fontSize = 15.sp,
                        color = Color.White,
                        maxLines = 1,
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            }
            // One card is drawn per entry of `viewModel.tariffList`, in list order.
            for (item in viewModel.tariffList) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 15.dp)
                        .background(Color(0x0DF5FBFF), RoundedCornerShape(12.dp))
                        .border(
                            1.dp, brush = Brush.horizontalGradient(
                                listOf(
                                    Color(0xFF2974FF),
                                    Color(0xFF2DB5FF)
                                )
                            ), RoundedCornerShape(12.dp)
                        )
                        .padding(vertical = 10.dp, horizontal = 14.dp)
                ) {
                    Row(
                        verticalAlignment = Alignment.Top,
                        horizontalArrangement = Arrangement.SpaceBetween,
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Text(
                            text = item.localizedName ?: "",
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Bold,
                            color = Color.White
                        )
                        // Only the balance and the " / " separator take the accent color, and the
                        // cost uses the default white; a balance of 150 against a cost of 300
                        // reads "150 / 300".
                        Text(
                            text = buildAnnotatedString {
                                withStyle(
                                    style = SpanStyle(color = Color(0xFF2DB5FF))
                                ) {
                                    append(user?.balance?.toInt()?.toString() ?: "0")
                                    append(" / ")
                                }
                                append(item.cost.toString())
                            },
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold,
                            color = Color.White
                        )
                    }
                    // The 14dp track is the bar's background; the inner Box fills it up to the
                    // computed fraction.
                    Box(
                        modifier = Modifier
                            .padding(top = 15.dp)
                            .fillMaxWidth()
                            .height(14.dp)
                            .background(Color(0xFF11272C), RoundedCornerShape(8.dp))
                    ) {
                        // The ratio uses the whole-number balance over the cost: a balance of 150
                        // against 300 gives 0.5, so the bar fills half the track.
                        var progressRatio: Float = (user?.balance?.toInt()
                            ?: 0).toFloat() / (item.cost)
                        // A balance above the cost gives a ratio over 1, for example 450 / 300 =
                        // 1.5, so it is clamped to keep the bar inside the track.
                        if (progressRatio > 1) {
                            progressRatio = 1f
                        }
                        Box(
                            modifier = Modifier
                                .fillMaxHeight()
                                .fillMaxWidth(progressRatio)
                                .background(
                                    Color(0xFF2DB5FF),
                                    RoundedCornerShape(8.dp)
                                )
                        )
                    }
                    // The buy button appears only once the balance reaches the cost. This check
                    // uses the fractional balance with `toFloat`, while the bar and label above
                    // use the truncated value.
                    if ((user?.balance?.toFloat() ?: 0f) >= item.cost) {
                        // The purchase goes through the view model with this tariff's id, and the
                        // callback receives the id of what was bought.
                        Button(
                            onClick = {
                                viewModel.buyByBalls(item.id) { boughtId ->
                                    successBuySheetId.value = boughtId
                                    // The id is written before the flag is raised, so by the next
                                    // recomposition both values that the success-sheet condition
                                    // checks are set.
                                    showSuccessBuySheet.value = true
                                }
                            },
                            contentPadding = PaddingValues(
                                vertical = 11.dp,
                                horizontal = 24.dp
                            ),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = Color(0x1A0281C9)
                            ),
                            shape = RoundedCornerShape(10.dp),
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(top = 10.dp)
                        ) {
                            Text(
                                text = stringResource(R.string.referral_bonus_buy),
                                modifier = Modifier,
                                color = Color(0xFF2DB5FF),
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                }
            }
        }
    }

    // The sheet state is remembered above the condition, so it persists while the sheet leaves and
    // re-enters composition.
    if (showActivatePromocodeSheet.value) {
        ModalBottomSheet(
            onDismissRequest = {
                showActivatePromocodeSheet.value = false
            },
            sheetState = activatePromocodeSheetState,
            containerColor = Color(0xFF101010)
        ) {
            // The trailing lambda is the sheet's close callback, and it clears the same flag as a
            // swipe dismissal.
            ActivatePromocodeSheet { showActivatePromocodeSheet.value = false }
        }
    }
    // Both the flag and the id are required, so raising the flag alone never shows a sheet without
    // a tariff to describe.
    if (showSuccessBuySheet.value && successBuySheetId.value != null) {
        ModalBottomSheet(
            onDismissRequest = {
                showSuccessBuySheet.value = false
            },
            sheetState = successBuySheetState,
            containerColor = Color(0xFF101010)
        ) {
            // The day count is looked up again on each composition from the current tariff list
            // and the stored id.
            SuccessBallPaySheet(getBoughtDays(viewModel, successBuySheetId)) {
                // Only the flag is cleared on close; the id stays until the next purchase
                // overwrites it.
                showSuccessBuySheet.value = false
            }
        }
    }
}

/**
 * Looks up the first tariff whose id equals `sub.value` and converts its duration to days: "DAYS"
 * keeps the duration, "MONTH" multiplies it by 30 and "YEAR" by 365. A monthly tariff with
 * duration 3 gives 90, and one with duration 1 gives 30. Any other duration type returns 0, and so
 * does an id that matches no tariff.
 */
private fun getBoughtDays(model: ReferralViewModel, sub: MutableState<String?>): Int {
    // `find` returns the first match, so if two tariffs share an id, only the earlier one in the
    // list is used.
    model.tariffList.find { it.id == sub.value }?.let {
        return when (it.durationType) {
            "DAYS" -> it.duration.times(1)
            "MONTH" -> it.duration.times(30)
            "YEAR" -> it.duration.times(365)
            else -> 0
        }
    }
    // Reached only when no tariff matched the id, so the success sheet is given 0 days.
    return 0
}
