/*
 * Extension functions on Context for reading system bar sizes in pixels, broadcasting an in-app
 * toast request, reading the device id, checking connectivity, finding the hosting Activity,
 * reading IP addresses, and looking up resources by name at runtime. Every function is
 * independent, and none keeps state. The name-based lookups treat a resource id of 0 as not found.
 */
package com.tordabex.util.ext

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.text.format.Formatter

import androidx.appcompat.content.res.AppCompatResources
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.statusBars
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Density

import com.tordabex.model.ServerCountry
import com.tordabex.ui.components.ToastType

import java.net.NetworkInterface

@Composable
fun Context.getStatusBarHeight(): Int {
    // On API 35 and above this reads the status bar inset from Compose WindowInsets, using a
    // Density built from this context; on older releases it returns 0.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) return WindowInsets.statusBars.getTop(
        Density(this)
    )
    return 0
}

@Composable
fun Context.getBottomNavHeight(): Int {
    // On API 35 and above this uses the Compose inset; otherwise it reads the platform
    // "navigation_bar_height" dimen by name, and getIdentifier gives 0 when that dimen is absent,
    // which yields 0.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM)
        return WindowInsets.navigationBars.getBottom(Density(this))
    val resourceId: Int =
        resources.getIdentifier("navigation_bar_height", "dimen", "android")
    return if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0
}

fun Context.makeAppToast(text: String, type: ToastType) {
    // The broadcast is limited to this app's package; a receiver for "MAKE_TOAST" must read the
    // "text" and "type" extras, where type is the ToastType's toString.
    val intent = Intent().apply {
        setPackage(packageName)
        putExtra("text", text)
        println(type.toString())
        putExtra("type", type.toString())
        action = "MAKE_TOAST"
    }
    sendBroadcast(intent)
}

fun Context?.extractDeviceId(): String {
    // The receiver may be null, in which case a null resolver is passed to Settings.Secure.
    return Settings.Secure.getString(this?.contentResolver, Settings.Secure.ANDROID_ID)
}

fun Context.isInternetAvailable(): Boolean {
    val connectivityManager =
        getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
    if (connectivityManager != null) {
        val network = connectivityManager.activeNetwork
        val actNw = connectivityManager.getNetworkCapabilities(network)
        // Returns true only when the active network reports a Wi-Fi, cellular or Ethernet
        // transport; it returns false with no ConnectivityManager, no active network (null
        // capabilities) or any other transport.
        if (actNw != null && (actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                    actNw.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
        ) {
            return true
        }
    }
    return false
}

/**
 * Unwraps nested ContextWrappers through baseContext until an Activity is found, and tailrec turns
 * the recursion into a loop.
 */
tailrec fun Context.findAndroidActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findAndroidActivity()
    else -> null
}

fun Context.getDeviceIpMobileData(): String? {
    try {
        // Returns the first non-loopback address of the first interface that has one, in
        // enumeration order, so it may be IPv4 or IPv6; it returns null when there is none or the
        // lookup throws.
        val enumNetworkInterfaces = NetworkInterface.getNetworkInterfaces()
        while (enumNetworkInterfaces.hasMoreElements()) {
            val networkInterface = enumNetworkInterfaces.nextElement()
            val enumInetAddress = networkInterface.inetAddresses
            while (enumInetAddress.hasMoreElements()) {
                val inetAddress = enumInetAddress.nextElement()
                if (inetAddress.isLoopbackAddress == false) return inetAddress.hostAddress
            }

        }
    } catch (ex: Exception) {
        ex.printStackTrace()
    }
    return null
}

@Suppress("DEPRECATION")
fun Context.getDeviceIpWiFiData(): String {
    val wm = getSystemService(Context.WIFI_SERVICE) as WifiManager
    // The ipAddress int comes from the deprecated connectionInfo, which is why the deprecation
    // warning is suppressed.
    return Formatter.formatIpAddress(wm.connectionInfo.ipAddress)
}

fun Context.getStringArray(name: String): Array<String>? {
    // Resolves a string-array resource by name in the app package, and returns null when no such
    // array exists.
    val id = resources.getIdentifier(name, "array", applicationContext.packageName)

    return if (id == -1 || id == 0) null
    else resources.getStringArray(id)
}

fun Context.getServerFlag(item: ServerCountry?): Drawable? {
    if (item == null) return null
    val id = resources.getIdentifier(
        item.countryCode,
        "drawable",
        applicationContext.packageName
    )

    // Tries a drawable named exactly like the country code, then one with an "ic_" prefix:
    // countryCode "de" tries "de", then "ic_de", and returns null if neither exists.
    val resId = if (id == -1 || id == 0) {
        resources.getIdentifier(
            "ic_" + item.countryCode,
            "drawable",
            applicationContext.packageName
        )
    } else {
        id
    }

    return if (resId == -1 || resId == 0) null
    else AppCompatResources.getDrawable(this, resId)
}
