/*
 * Renders the confirm step for making a device primary: a bold header, this device's name, a
 * description and one button. The button passes deviceId and cb to
 * SelectPrimaryDeviceSheetViewModel, so cb fires only after the request succeeds. The view model's
 * load flag drives both the button's animated opacity and the guard that drops extra taps while a
 * request runs.
 */
package com.tordabex.ui.screens.profile.devices

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.tordabex.R
import com.tordabex.util.Util
import com.tordabex.util.ext.getBottomNavHeight

@Composable
fun SelectPrimaryDeviceSheet(
    cb: () -> Unit,
    deviceId: String?
) {

    // hiltViewModel returns the same instance across recompositions, so load keeps its value while
    // the sheet redraws.
    val model = hiltViewModel<SelectPrimaryDeviceSheetViewModel>()
    val context = LocalContext.current

    // Only load == true dims the button to 0.5; null (no request yet) and false (finished) both
    // keep it at full opacity.
    val loadAlpha by animateFloatAsState(
        if (model.load == true) 0.5f else 1f, label = ""
    )

    // Bottom space is getBottomNavHeight read as dp plus the 10dp vertical padding below, so a
    // value of 56 gives 66dp under the button.
    Column(
        modifier = Modifier
            .padding(bottom = context.getBottomNavHeight().dp)
            .padding(
                vertical = 10.dp,
                horizontal = 20.dp
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        Text(
            modifier = Modifier.fillMaxWidth(),
            text = stringResource(R.string.select_primary_device_header),
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            color = Color.White,
            textAlign = TextAlign.Center
        )

        // The device name is faded to 40% opacity, the same as the description below it.
        Text(
            modifier = Modifier
                .padding(vertical = 25.dp)
                .fillMaxWidth()
                .alpha(0.4f),
            text = Util.getDeviceName(),
            lineHeight = 15.sp,
            fontSize = 14.sp,
            color = Color.White,
            textAlign = TextAlign.Center
        )

        Text(
            modifier = Modifier
                .fillMaxWidth()
                .alpha(0.4f),
            text = stringResource(R.string.select_primary_device_desc),
            lineHeight = 15.sp,
            fontSize = 13.sp,
            color = Color.White,
            textAlign = TextAlign.Center
        )

        // With load null or false, a tap starts a new request, so repeating the action after a
        // failure is possible.
        Button(
            onClick = {
                // Ignore clicks while a request is in progress
                if (model.load != false && model.load != null)
                    return@Button
                model.setPrimaryDevice(deviceId) {
                    // Runs inside the view model's coroutine only after setPrimary returns, so
                    // nothing here is called when the request fails.
                    cb()
                }
            },
            modifier = Modifier
                .padding(top = 25.dp)
                .alpha(loadAlpha),
            shape = RoundedCornerShape(13.dp),
            colors = ButtonDefaults.buttonColors(Color(0x1A2DB5FF)),
            contentPadding = PaddingValues(
                horizontal = 25.dp,
                vertical = 12.dp
            )
        ) {
            // Label of the confirm button of the primary device selection sheet.
            Text(
                text = stringResource(R.string.select_primary_device_btn_label),
                modifier = Modifier.fillMaxWidth(),
                color = Color(0xFF2DB5FF),
                fontSize = 15.sp,
                textAlign = TextAlign.Center,
            )
        }

    }

}
