/*
 * Renders the user's devices: the current device card, a button to end other sessions, and the
 * list of active sessions, with a bottom sheet for managing one session. DevicesScreen reads all
 * its data from a Hilt-provided DevicesViewModel and starts one load on first composition. It
 * branches on the view model's nullable deviceLoading, where null and true both mean not yet
 * loaded and false means loaded. DeviceItem draws a single row for a UserDevice and is reused for
 * the current device and for each session. The device chosen for the sheet lives in a remembered
 * MutableState that only selectDevice changes, and finishing inside the sheet triggers a reload.
 */
package com.tordabex.ui.screens.profile.devices

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.tordabex.R
import com.tordabex.model.UserDevice
import com.tordabex.ui.components.Skeleton

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DevicesScreen(
	navController: NavController
) {
	
	val viewModel: DevicesViewModel = hiltViewModel()
	
	// Holds the device whose management sheet is open, and null means no sheet is shown. Because
	// it uses remember rather than rememberSaveable, it survives recomposition but not a
	// configuration change.
	val deviceSheet = remember { mutableStateOf<UserDevice?>(null) }
	val sheetState = rememberModalBottomSheetState()
	
	// A constant key makes this effect run once when the screen enters composition, not on every
	// recomposition. After that, reloads come only from the sheet's callback.
	LaunchedEffect(null) {
		viewModel.loadDevices()
	}
	
	Column(
		modifier = Modifier
			.fillMaxSize()
			.padding(start = 20.dp, top = 20.dp, end = 20.dp)
			.background(Color(0xFF101010))
			.verticalScroll(rememberScrollState())
	) {
		Box(
			modifier = Modifier
				.fillMaxWidth(),
		) {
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
			
			Row(
				verticalAlignment = Alignment.CenterVertically,
				modifier = Modifier.align(Alignment.Center),
			) {
				// The spinner shows whenever deviceLoading is null or true. The header's start
				// padding below uses the same test, so the title shifts by 10dp only while the
				// spinner takes up space.
				AnimatedVisibility(viewModel.deviceLoading != false) {
					CircularProgressIndicator(
						strokeWidth = 2.dp,
						color = Color.White,
						trackColor = Color.Transparent,
						modifier = Modifier
							.size(16.dp)
							.align(Alignment.CenterVertically)
					)
				}
				
				val header = stringResource(R.string.devices_header)
				Text(
					text = header,
					color = Color.White,
					fontSize = 16.sp,
					fontWeight = FontWeight.Bold,
					modifier = Modifier
						.padding(start = if (viewModel.deviceLoading != false) 10.dp else 0.dp)
						.animateContentSize()
				)
			}
			
			Spacer(Modifier)
		}
		
		Row(
			modifier = Modifier.padding(vertical = 12.dp)
		) {
			val deviceString = stringResource(R.string.devices_now_device)
			Text(
				text = deviceString,
				color = Color.White,
				fontSize = 13.sp,
				modifier = Modifier.alpha(0.3f)
			)
		}
		
		// The skeleton replaces the current-device card only when loading is unfinished and no
		// devices are held yet. During a reload with devices already present, the old card stays
		// visible. Once loading has finished, a null myDevice renders nothing here.
		if (
			(viewModel.deviceLoading == true || viewModel.deviceLoading == null)
			&& viewModel.devices.isEmpty()
		) {
			Skeleton(
				modifier = Modifier
					.fillMaxWidth()
					.height(50.dp)
			)
		} else {
			viewModel.myDevice?.let {
				Column(
					modifier = Modifier
						.background(Color(0x0DF5FBFF), RoundedCornerShape(10.dp))
						.padding(start = 20.dp, top = 16.dp, end = 20.dp)
						.fillMaxWidth()
				) { DeviceItem(it) }
			}
		}
		
		// The button appears only after loading has finished and only if this device is primary.
		// While cleanDevicesLoad is true, the button is disabled, so further taps do nothing until
		// the clean request completes.
		AnimatedVisibility(viewModel.deviceLoading == false && viewModel.myDevice?.primaryDevice == true) {
			Button(
				onClick = { viewModel.cleanOtherSession() },
				modifier = Modifier
					.padding(vertical = 10.dp)
					.fillMaxWidth(),
				enabled = !viewModel.cleanDevicesLoad,
				shape = RoundedCornerShape(12.dp),
				colors = ButtonDefaults.buttonColors(
					containerColor = Color(0x1AB3331E),
					disabledContainerColor = Color(0x0DB3331E),
				),
				contentPadding = PaddingValues(horizontal = 25.dp, vertical = 12.dp)
			) {
				// Content of the "clean other sessions" button: icon followed by its label.
				Image(
					painter = painterResource(R.drawable.ic_devices_clean_all),
					contentDescription = "Button Icon",
					modifier = Modifier.size(17.dp),
				)
				Text(
					text = stringResource(R.string.devices_clean),
					modifier = Modifier.padding(start = 10.dp),
					color = Color(0xFFB3331E),
					fontSize = 13.sp,
				)
			}
		}
		
		// Unlike the current-device card, this block falls back to a skeleton on any unfinished
		// load, even when devices are already held. An empty list after loading shows neither the
		// header nor the card.
		if (viewModel.deviceLoading != false) {
			Skeleton(
				modifier = Modifier
					.fillMaxWidth()
					.padding(top = 20.dp)
					.height(80.dp)
			)
		} else if (
			viewModel.devices.isNotEmpty()
		) {
			Row(
				modifier = Modifier.padding(vertical = 12.dp)
			) {
				val actualSessions = stringResource(R.string.devices_active_sessions)
				Text(
					text = actualSessions,
					color = Color.White,
					fontSize = 13.sp,
					modifier = Modifier.alpha(0.3f)
				)
			}
			
			Column(
				modifier = Modifier
					.background(Color(0x0DF5FBFF), RoundedCornerShape(10.dp))
					.padding(start = 20.dp, top = 16.dp, end = 20.dp)
					.fillMaxWidth()
			) {
				// Rows are always clickable, but on a non-primary device the tap does nothing. The
				// sheet can therefore open only from the primary device.
				viewModel.devices.forEach { device ->
					// Only the primary device may manage other sessions
					DeviceItem(device) {
						if (viewModel.myDevice?.primaryDevice == true)
							deviceSheet.selectDevice(device)
					}
				}
			}
		}
	}
	
	// The sheet sits outside the scrolling Column and is composed only while a device is selected.
	// Dismissing it just clears the selection, while the callback passed to ManageDeviceSheet
	// clears the selection and then fetches the devices again.
	if (deviceSheet.value != null) {
		ModalBottomSheet(
			onDismissRequest = { deviceSheet.selectDevice(null) },
			sheetState = sheetState,
			containerColor = Color(0xFF101010)
		) {
			ManageDeviceSheet(
				deviceSheet.value,
				{
					deviceSheet.selectDevice(null)
					viewModel.loadDevices()
				}
			)
		}
	}
}

/**
 * Draws one device row: a platform icon, the name with an optional primary badge, and a second
 * line with the platform, the device id and a copy button. A null device renders nothing, and
 * onClick defaults to a no-op, as used for the current-device card.
 */
@Composable
fun DeviceItem(
	device: UserDevice?,
	onClick: () -> Unit = {}
) {
	val clipboard = LocalClipboardManager.current
	
	device?.let {
		
		Row(
			modifier = Modifier
				.fillMaxWidth()
				.padding(bottom = 16.dp)
				.clickable { onClick() },
			verticalAlignment = Alignment.Top,
			horizontalArrangement = Arrangement.Start,
		) {
			// Matching is exact and case-sensitive. Null, "ANDROID" and "IOS" get the phone icon,
			// while any other string, for example "android" or "WEB", gets the desktop icon.
			val platformIcon = when (it.platform) {
				null -> R.drawable.ic_devices_phone
				"ANDROID" -> R.drawable.ic_devices_phone
				"IOS" -> R.drawable.ic_devices_phone
				else -> R.drawable.ic_devices_desktop
			}
			
			Box(
				modifier = Modifier
					.size(28.dp)
					.clip(CircleShape)
					.fillMaxWidth()
					.background(Color(0xFF1466F5)),
				contentAlignment = Alignment.Center
			) {
				Image(
					painter = painterResource(platformIcon),
					contentDescription = "Device icon",
					modifier = Modifier.size(18.dp),
				)
			}
			
			Column(
				modifier = Modifier.padding(start = 10.dp),
			) {
				Row(
					verticalAlignment = Alignment.CenterVertically,
					modifier = Modifier.fillMaxWidth(),
					horizontalArrangement = Arrangement.SpaceBetween
				) {
					// The name is limited to 200dp and one line, so a long name ends in an
					// ellipsis and leaves room for the primary badge. A null name falls back to a
					// localized placeholder.
					Text(
						it.name ?: stringResource(R.string.devices_no_name),
						color = Color.White,
						fontSize = 15.sp,
						overflow = TextOverflow.Ellipsis,
						maxLines = 1,
						modifier = Modifier.widthIn(max = 200.dp)
					)
					
					// primaryDevice is nullable, and comparing with true treats null like false,
					// so the badge appears only for an explicit true.
					if (it.primaryDevice == true) {
						Box(
							modifier = Modifier
								.padding(start = 10.dp, end = 10.dp)
								.background(Color(0xFF9326FF), RoundedCornerShape(50))
								.padding(horizontal = 10.dp, vertical = 3.dp),
							contentAlignment = Alignment.Center
						) {
							Text(
								text = stringResource(R.string.devices_primary_label),
								color = Color.White,
								fontSize = 11.sp,
								lineHeight = 12.sp
							)
						}
					}
				}
				
				Row(
					verticalAlignment = Alignment.CenterVertically,
					modifier = Modifier.padding(top = 6.dp),
					horizontalArrangement = Arrangement.Start
				) {
					Text(
						it.platform ?: "-",
						color = Color.White,
						fontSize = 12.sp,
						modifier = Modifier.alpha(0.4f)
					)
					
					Text(
						"•",
						color = Color.White,
						fontSize = 12.sp,
						modifier = Modifier
							.padding(horizontal = 6.dp)
							.alpha(0.4f)
					)
					
					// widthIn keeps the id between 20dp and 200dp, so a long id is cut with an
					// ellipsis while the copy button after it stays on screen.
					Text(
						it.deviceId,
						color = Color.White,
						fontSize = 12.sp,
						modifier = Modifier.alpha(0.4f).widthIn(min = 20.dp, max = 200.dp),
						overflow = TextOverflow.Ellipsis,
						maxLines = 1
					)
					
					// The copy button has its own clickable, which handles taps inside it, so
					// copying does not also fire the row's onClick. The full deviceId goes to the
					// clipboard, not the shortened text on screen.
					Box(
						modifier = Modifier
							.padding(start = 7.dp)
							.size(20.dp)
							.background(Color(0xFF1466F5), CircleShape)
							.clickable { clipboard.setText(AnnotatedString(it.deviceId)) },
						contentAlignment = Alignment.Center
					) {
						Image(
							painter = painterResource(R.drawable.ic_devices_copy_id),
							contentDescription = "Copy Icon",
							modifier = Modifier.size(12.dp)
						)
					}
				}
			}
		}
	}
}

/**
 * This is the only place the sheet selection is written: passing a device opens the sheet, and
 * passing null closes it.
 */
private fun MutableState<UserDevice?>.selectDevice(device: UserDevice?) {
	value = device
}
