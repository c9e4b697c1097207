package com.tordabex.util

import android.annotation.SuppressLint
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage

class BarcodeAnalyser(val callback: (barcode: String?) -> Unit) : ImageAnalysis.Analyzer {

    // One scanner for every frame this analyser gets.
    private val options = BarcodeScannerOptions.Builder()
        .setBarcodeFormats(Barcode.FORMAT_QR_CODE)
        .build()
    private val barcodeScanner = BarcodeScanning.getClient(options)

    @SuppressLint("UnsafeOptInUsageError")
    override fun analyze(imageProxy: ImageProxy) {
        // Frames without a backing image are skipped and closed at once.
        imageProxy.image?.let {
            val image = InputImage.fromMediaImage(it, imageProxy.imageInfo.rotationDegrees)

            barcodeScanner.process(image)
                .addOnSuccessListener { barcodes: List<Barcode> ->
                    if (barcodes.size > 0) callback(barcodes[0].rawValue)
                }
                .addOnFailureListener { }
                // The frame is closed once the scan has read it, so that CameraX can deliver the
                // next one.
                .addOnCompleteListener { imageProxy.close() }

        } ?: imageProxy.close()
    }
}
