/*
 * Shows a bottom sheet where the user types a promo code, submits it to ProfileViewModel and sees
 * the outcome. The typed text is kept only in local state. The outcome comes from the view model's
 * activatePromocodeSheetUiState flags: success, alreadyUsed, useError and activatingPromo. On
 * entry the sheet resets those flags. Editing the text clears any error, the button starts
 * activation, and a true success flag closes the sheet through hideSheet.
 */
package com.tordabex.ui.screens.profile

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.tordabex.R
import com.tordabex.util.ext.getBottomNavHeight

@Composable
internal fun ActivatePromocodeSheet(
    hideSheet: () -> Unit
) {
    val context = LocalContext.current

    // The view model comes from the current ViewModelStoreOwner rather than from this composable,
    // so its state can outlive one showing of the sheet; that is why it is reset below.
    val viewModel: ProfileViewModel = hiltViewModel()
    val uiState = viewModel.activatePromocodeSheetUiState
    // Remembered only while the sheet is in composition, so the field starts empty each time the
    // sheet is shown again.
    var promocode by remember { mutableStateOf("") }

    // The constant null key makes this run once each time the sheet enters composition. It clears
    // results left from a previous showing; a stale success of true would otherwise close the
    // sheet at once.
    LaunchedEffect(null) {
        viewModel.resetPromoActivateUi()
    }

    // Keyed on success, so it reruns whenever the flag changes. Only a change to true calls
    // hideSheet.
    LaunchedEffect(uiState.success) {
        if (uiState.success) {
            hideSheet()
        }
    }

    // The value from getBottomNavHeight is used directly as a dp count for the bottom padding.
    Column(
        modifier = Modifier
            .padding(bottom = context.getBottomNavHeight().dp)
            .padding(horizontal = 20.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(id = R.string.activate_promocode_header),
            modifier = Modifier.fillMaxWidth(),
            color = Color.White,
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center,
        )

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Shown when either error flag is set. If both are set, alreadyUsed decides the
            // message.
            AnimatedVisibility(visible = (uiState.alreadyUsed || uiState.useError)) {
                Text(
                    text = stringResource(
                        id = if (uiState.alreadyUsed) {
                            R.string.activate_promocode_activated
                        } else {
                            R.string.activate_promocode_fail
                        }
                    ),
                    modifier = Modifier
                        .fillMaxWidth()
                        .alpha(0.8f)
                        .padding(top = 15.dp),
                    color = Color(0xFF701417),
                    fontSize = 13.sp,
                    textAlign = TextAlign.Center
                )
            }

            BasicTextField(
                value = promocode,
                onValueChange = {
                    if (uiState.useError || uiState.alreadyUsed) {
                        viewModel.resetPromoErrors()
                    }
                    promocode = it
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 20.dp),
                textStyle = TextStyle(
                    color = Color.White,
                    fontSize = 13.sp,
                    textDecoration = TextDecoration.None
                ),
                singleLine = true,
                cursorBrush = SolidColor(Color.White),
            ) { innerTextField ->
                Box(
                    modifier = Modifier
                        .background(Color(0xFF242424), RoundedCornerShape(10.dp))
                        .border(1.dp, Color(0xFF3c3c3c), RoundedCornerShape(10.dp))
                        .padding(horizontal = 16.dp, vertical = 14.dp)
                ) {
                    // BasicTextField only draws its text and cursor where innerTextField is
                    // invoked, so the box only adds the background, border and padding.
                    innerTextField()
                }
            }
        }
        // The current text is sent as typed, with no trimming or empty check in this code. While
        // activatingPromo is true the button is disabled, which blocks repeat submissions. The
        // disabled color is the same blue with 0x80 alpha, about half opacity.
        Button(
            onClick = { viewModel.activatePromo(promocode) },
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 10.dp),
            enabled = uiState.activatingPromo.not(),
            shape = RoundedCornerShape(10.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = Color(0xFF269BDA),
                disabledContainerColor = Color(0x80269BDA)
            ),
            contentPadding = PaddingValues(
                horizontal = 24.dp,
                vertical = 11.dp
            )
        ) {
            Text(
                text = stringResource(id = R.string.referral_activate_promo_btn_label),
                fontSize = 13.sp,
                fontWeight = FontWeight.Medium
            )
        }
    }
}
