/*
 * Renders the body of a sheet for managing one user device. It shows a header, the device's name,
 * a description, a button that asks the view model to make the device primary, and a tappable red
 * label that asks it to detach the device. Both actions hand onClose to the view model, which
 * decides when it runs. When device is null, the name falls back to a placeholder string and both
 * taps do nothing.
 */
package com.tordabex.ui.screens.profile.devices

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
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
import com.tordabex.model.UserDevice
import com.tordabex.util.ext.getBottomNavHeight

@Composable
fun ManageDeviceSheet(
    device: UserDevice?,
    onClose: () -> Unit
) {
    // hiltViewModel scopes the instance to the nearest ViewModelStoreOwner, so other composables
    // under the same owner get this same DevicesViewModel.
    val viewModel: DevicesViewModel = hiltViewModel()
    val context = LocalContext.current

    // The modifiers run in order: first a bottom gap the size of the navigation bar height (its
    // number read as dp), then the sheet's inner padding, then extra space while the keyboard is
    // open.
    Column(
        modifier = Modifier
            .padding(bottom = context.getBottomNavHeight().dp)
            .padding(horizontal = 20.dp, vertical = 10.dp)
            .imePadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(id = R.string.manage_device_sheet_header),
            modifier = Modifier.fillMaxWidth(),
            color = Color(0xFFFFFFFF),
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )

        // The placeholder shows when the device is null or its name is null.
        Text(
            text = device?.name ?: stringResource(id = R.string.devices_no_name),
            modifier = Modifier
                .padding(vertical = 15.dp)
                .alpha(0.4f)
                .fillMaxWidth(),
            color = Color(0xFFFFFFFF),
            fontSize = 13.sp,
            textAlign = TextAlign.Center
        )

        Text(
            text = stringResource(R.string.manage_device_sheet_desc),
            modifier = Modifier
                .alpha(0.4f)
                .fillMaxWidth(),
            color = Color(0xFFFFFFFF),
            fontSize = 13.sp,
            textAlign = TextAlign.Center
        )

        // Same blue as the button label but with alpha 0x1A (26 of 255, about 10%), giving a faint
        // tint behind the text.
        val buttonContainerColor = Color(0x1A2DB5FF)
        val buttonModifier = Modifier.padding(vertical = 15.dp)
        val buttonShape = RoundedCornerShape(13.dp)
        val buttonColors = ButtonDefaults.buttonColors(containerColor = buttonContainerColor)
        val buttonPadding = PaddingValues(horizontal = 25.dp, vertical = 12.dp)
        Button(
            modifier = buttonModifier,
            shape = buttonShape,
            colors = buttonColors,
            contentPadding = buttonPadding,
            onClick = {
                device?.let {
                    // The id and onClose go to the view model; with a null device the click is a
                    // no-op.
                    viewModel.setPrimaryDevice(it.id, onClose)
                }
            }
        ) {
            // Label of the "make primary" button.
            Text(
                text = stringResource(R.string.manage_device_make_primary),
                modifier = Modifier.fillMaxWidth(),
                color = Color(0xFF2DB5FF),
                fontSize = 15.sp,
                textAlign = TextAlign.Center,
            )
        }

        // align centres only this label, because the Column aligns its children to the start by
        // default.
        Text(
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .clickable {
                    device?.let {
                        // Mirrors the primary button: detach runs only for a non-null device and
                        // passes onClose along.
                        viewModel.detachDevice(it.id, onClose)
                    }
                },
            text = stringResource(R.string.manage_device_delete),
            color = Color(0xFFB3331E),
            fontSize = 14.sp,
            textAlign = TextAlign.Center
        )
    }
}
