/*
 * Shows a full-screen back-camera preview under a translucent header and passes each value the
 * barcode analyser reports to the view model while its state allows a scan. The camera permission
 * is read when the screen is first composed and requested at start if it is missing. The preview
 * is built only once the permission is held. The view model's uiState drives both ends of the
 * flow: canScan is checked inside the analyser on every frame, and a change of success to true
 * pops the screen.
 */
package com.tordabex.ui.screens.profile.qrscan

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.navigation.NavController
import com.tordabex.R
import com.tordabex.util.BarcodeAnalyser
import timber.log.Timber

/**
 * Scans the QR code shown by a logged-out device and approves its login with this session. Goes
 * back once the approval succeeded.
 */
@Composable
fun QrScanScreen(
    navController: NavController
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val viewModel: QrScanViewModel = hiltViewModel()
    // This value serves composition only; the analyser below reads viewModel.uiState anew on each
    // frame, because the AndroidView factory runs once and a captured copy would keep its first
    // value.
    val uiState = viewModel.uiState

    // Seeded from the current grant so a camera that is already permitted shows at once; remember
    // keeps the flag across recompositions, and afterwards only the launcher result changes it.
    var hasCameraPermission by remember {
        mutableStateOf(
            ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED
        )
    }
    // A refusal sets the flag to false and leaves only the header on screen; no new request is
    // made until the screen enters composition again.
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        hasCameraPermission = granted
    }

    // The constant key runs this once when the screen enters composition.
    LaunchedEffect(null) {
        viewModel.resetUiState()
        if (!hasCameraPermission) {
            permissionLauncher.launch(Manifest.permission.CAMERA)
        }
    }

    // Keyed on success, so it runs again on each change of the flag; only a change to true leaves
    // the screen. For example, false then true after a scan pops back once.
    LaunchedEffect(uiState.success) {
        if (uiState.success) {
            navController.popBackStack()
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF101010))
    ) {
        // If the grant arrives after the first composition, recomposition adds the view at that
        // point and its factory binds the camera then.
        if (hasCameraPermission) {
            AndroidView(
                factory = { ctx ->
                    val previewView = PreviewView(ctx)
                    val cameraProviderFuture = ProcessCameraProvider.getInstance(ctx)
                    cameraProviderFuture.addListener({
                        try {
                            // get() returns without waiting because the listener only runs after
                            // the future has completed; a failed future throws here and lands in
                            // the catch below.
                            val cameraProvider = cameraProviderFuture.get()
                            val preview = Preview.Builder().build().also {
                                it.setSurfaceProvider(previewView.surfaceProvider)
                            }
                            // Frames are analysed only while the view model accepts a scan.
                            val imageAnalysis = ImageAnalysis.Builder()
                                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                                .build()
                            // The main executor runs the uiState check and the scan call on the
                            // main thread, the same thread that composition reads uiState on.
                            imageAnalysis.setAnalyzer(
                                ContextCompat.getMainExecutor(ctx),
                                BarcodeAnalyser {
                                    if (viewModel.uiState.canScan) {
                                        viewModel.scan(it)
                                    }
                                }
                            )
                            // Drops any use cases bound earlier to this provider, so binding the
                            // back camera again with a new preview and analysis does not conflict
                            // with an older binding.
                            cameraProvider.unbindAll()
                            // Binding to the screen's lifecycle owner lets CameraX start and stop
                            // the camera with that lifecycle, so no explicit unbinding is written
                            // here.
                            cameraProvider.bindToLifecycle(
                                lifecycleOwner,
                                CameraSelector.DEFAULT_BACK_CAMERA,
                                preview,
                                imageAnalysis
                            )
                        } catch (e: Exception) {
                            // Without a usable camera the screen stays open without a preview.
                            Timber.e(e, "[QR Scan Screen] Camera binding failed")
                        }
                    }, ContextCompat.getMainExecutor(ctx))
                    previewView
                },
                modifier = Modifier.fillMaxSize()
            )
        }

        // Placed after the preview in the Box, so the header is drawn over the camera image; its
        // 0xCC alpha lets the preview show through.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color(0xCC101010))
                .padding(20.dp)
        ) {
            // The whole row acts as the back button and uses the same popBackStack as the success
            // effect above.
            Row(
                modifier = Modifier.clickable { navController.popBackStack() },
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(R.drawable.ic_qr_scan_back),
                    contentDescription = "Back icon",
                    modifier = Modifier.size(20.dp)
                )
                Text(
                    text = stringResource(R.string.qr_scan_top_back),
                    modifier = Modifier.padding(start = 6.dp),
                    color = Color.White,
                    fontSize = 15.sp
                )
            }
            // The middle part of the header is highlighted.
            Text(
                text = buildAnnotatedString {
                    // The three string parts are joined with no separator, so any spaces between
                    // them must be part of the strings themselves.
                    append(stringResource(R.string.qr_scan_top_header_split_1))
                    withStyle(SpanStyle(color = Color(0xFF2DB5FF))) {
                        append(stringResource(R.string.qr_scan_top_header_split_2))
                    }
                    append(stringResource(R.string.qr_scan_top_header_split_3))
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 20.dp),
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 22.sp,
                textAlign = TextAlign.Center
            )
        }
    }
}
