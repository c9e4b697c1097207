/*
 * Hosts the app's single Compose UI: it sets a dark status bar, builds a navigation host that
 * starts at "SPLASH" and has eleven string routes, and can overlay two modal bottom sheets. One
 * MainViewModel from Hilt is shared by every part of it: the dynamic link handler, a process
 * lifecycle observer, a network observer, the bottom bar and the info sheet all call into it. Two
 * Compose flags, showSuccessPay and showInfoScreens, decide whether each sheet is composed. Each
 * sheet clears its own flag when dismissed.
 */
package com.tordabex

import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.core.view.WindowCompat
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.google.firebase.dynamiclinks.ktx.dynamicLinks
import com.google.firebase.ktx.Firebase
import com.tordabex.ui.components.BottomNavBar
import com.tordabex.ui.components.ToastWrapper
import com.tordabex.ui.components.sheets.InfoScreenSheet
import com.tordabex.ui.components.sheets.SuccessPaySheet
import com.tordabex.ui.screens.home.HomeScreen
import com.tordabex.ui.screens.notifications.NotificationsScreen
import com.tordabex.ui.screens.profile.ProfileScreen
import com.tordabex.ui.screens.profile.auth.EmailAuthScreen
import com.tordabex.ui.screens.profile.devices.DevicesScreen
import com.tordabex.ui.screens.profile.qrscan.QrScanScreen
import com.tordabex.ui.screens.profile.referral.ReferralScreen
import com.tordabex.ui.screens.servers.ProtocolScreen
import com.tordabex.ui.screens.servers.ServersScreen
import com.tordabex.ui.screens.splash.SplashScreen
import com.tordabex.ui.screens.sub.SubScreen
import com.tordabex.ui.theme.MatreshkaComposeTheme
import com.tordabex.util.AppSession
import com.tordabex.util.ConnectionLiveData
import com.tordabex.util.setStatusBarColor
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import timber.log.Timber

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {

    /**
     * Hilt fills this field during the activity's onCreate, so it must not be read before
     * super.onCreate has run.
     */
    @Inject
    lateinit var appSession: AppSession

    // Функция для изменения цвета статус-бара
    private fun updateStatusBar() {
        // The colour matches the 0xFF101010 used by the Surface and both sheets, so the status bar
        // blends with the background.
        setStatusBarColor(window, android.graphics.Color.parseColor("#101010"))
        // A status bar colour only takes effect while the window draws its own system bar
        // backgrounds.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        // Управление видимостью иконок на статус-баре
        val windowInsetsController = WindowCompat.getInsetsController(window, window.decorView)
        // true - тёмные иконки, false - светлые иконки
        windowInsetsController.isAppearanceLightStatusBars = false
    }

    /**
     * Needed because ModalBottomSheet and rememberModalBottomSheetState are experimental Material3
     * APIs.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Устанавливаем начальный цвет
        updateStatusBar()

        setContent {
            val context = LocalContext.current
            // Called outside any NavHost destination, so the ViewModel is scoped to the activity
            // and BottomNavBar receives this same instance.
            val model = hiltViewModel<MainViewModel>()

            var showSuccessPay by remember { mutableStateOf(false) }
            // This sheet keeps the default partially expanded stop, while the info sheet below
            // opens straight to full height.
            val showSuccessPaySheetState = rememberModalBottomSheetState()

            var showInfoScreens by remember { mutableStateOf(false) }
            val showInfoScreensSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

            // Created once per composition. It emits a Boolean for network availability, which the
            // observer below reacts to.
            var connectionLiveData by remember { mutableStateOf(ConnectionLiveData(context)) }

            // Both values start as null, so no reload is attempted before the flows first emit.
            val loadServersError by model.loadServersError.collectAsState(initial = null)
            val loadSessionError by model.loadSessionError.collectAsState(initial = null)

            // The listeners are bound to the activity, so they are dropped when it stops. The null
            // key looks the link up once per composition, not on every recomposition.
            LaunchedEffect(null) {
                // Reads the intent that was current at first composition. A later intent is not
                // looked up again by this effect.
                Firebase.dynamicLinks
                    .getDynamicLink(intent)
                    .addOnSuccessListener(this@MainActivity) { pendingDynamicLinkData ->
                        // Get deep link from result (may be null if no link is found)
                        pendingDynamicLinkData?.link?.toString()?.let { deepLink ->
                            if ("success" in deepLink) {
                                // This is a plain substring test, so "success" anywhere in the
                                // link string, including its path or query, opens the sheet.
                                showSuccessPay = true
                            }
                        }
                        // The subscription is reloaded for any link that is found, even one
                        // without "success". Nothing is reloaded when no link is present.
                        if (pendingDynamicLinkData != null) {
                            model.reloadSubscription()
                        }
                    }
                    .addOnFailureListener(this@MainActivity) { e -> Timber.tag("Firebase").w(e, "getDynamicLink:onFailure") }
            }

            val navController = rememberNavController()

            // The process owner is a singleton, so the key never changes and the effect is only
            // disposed when this composition leaves.
            DisposableEffect(ProcessLifecycleOwner.get()) {

                // Initialize the app when the process is created
                val observer = LifecycleEventObserver { _, event ->
                    when (event) {
                        // A newly added observer is brought up to the lifecycle's current state,
                        // so it still receives ON_CREATE when the process already exists. As a
                        // result, initApp runs each time this effect attaches, for example after
                        // the activity is recreated.
                        Lifecycle.Event.ON_CREATE -> {
                            model.initApp()
                        }
                        else -> Unit
                    }
                }
                // Attach the lifecycle observer
                ProcessLifecycleOwner.get()
                    .lifecycle
                    .addObserver(observer)

                // Dispose the lifecycle observer when the view goes away
                onDispose {
                    // The process lifecycle outlives the activity. Without this removal, every
                    // recreated activity would leave another observer, and another initApp call,
                    // behind.
                    ProcessLifecycleOwner.get()
                        .lifecycle
                        .removeObserver(observer)
                }
            }

            // The null key starts this only once per composition. The error flags are read when
            // the network callback fires, so they hold the latest collected values rather than
            // those from when the effect started. The observer is bound to this activity, so it is
            // removed when the activity is destroyed.
            LaunchedEffect(null) {
                connectionLiveData.observe(this@MainActivity) { isNetworkAvailable ->
                    if (isNetworkAvailable) {
                        // The flags are Boolean?, so both null and false skip the reload. Only a
                        // recorded failure triggers a retry once the network returns.
                        if (loadServersError == true) {
                            model.reloadServers()
                        }
                        if (loadSessionError == true) {
                            model.reloadAppSession()
                        }
                    }
                }
            }

            // The effect reruns when infoScreens changes as a key. It opens the sheet for a
            // non-empty value and hides it for an empty one.
            LaunchedEffect(model.infoScreens) {
                showInfoScreens = model.infoScreens.isNotEmpty()
            }

            MatreshkaComposeTheme {
                Scaffold(
                    modifier = Modifier.fillMaxSize(),
                    bottomBar = { BottomNavBar(navController, model) },
                ) {
                    Surface(modifier = Modifier.fillMaxSize(), color = Color(0xFF101010)) {
                        ToastWrapper {
                            // Every navigate call on navController must use one of these exact
                            // route strings. "SPLASH" is shown first because it is the start
                            // destination.
                            NavHost(
                                navController = navController,
                                startDestination = "SPLASH",
                                // Отключаем стандартные горизонтальные анимации
                                enterTransition = { fadeIn() },
                                exitTransition = { fadeOut() },
                            ) {
                                composable("DEVICES") {
                                    DevicesScreen(navController)
                                }
                                composable("NOTIFICATIONS") {
                                    NotificationsScreen()
                                }
                                composable("HOME") {
                                    HomeScreen(navController)
                                }
                                composable("SPLASH") {
                                    SplashScreen(navController)
                                }
                                composable("PROFILE") {
                                    ProfileScreen(navController)
                                }
                                composable("SUB") {
                                    SubScreen(navController)
                                }
                                composable("QR_AUTH") {
                                    QrScanScreen(navController)
                                }
                                composable("REFERRAL") {
                                    ReferralScreen(navController)
                                }
                                composable("SERVERS") {
                                    ServersScreen(navController)
                                }
                                composable("PROTOCOL") {
                                    ProtocolScreen(navController)
                                }
                                composable("EMAIL_AUTH") {
                                    EmailAuthScreen(navController)
                                }
                            }
                            // The sheet exists only while the flag is true. A swipe, an outside
                            // tap and SuccessPaySheet's own callback all clear it.
                            if (showSuccessPay) {
                                ModalBottomSheet(
                                    sheetState = showSuccessPaySheetState,
                                    onDismissRequest = { showSuccessPay = false },
                                    containerColor = Color(0xFF101010),
                                ) {
                                    SuccessPaySheet {
                                        showSuccessPay = false
                                    }
                                }
                            }
                            // Dismissing this sheet by swipe or outside tap clears only the local
                            // flag, so model.infoScreens keeps its entries. The sheet reopens only
                            // when the effect above sees a new key.
                            if (showInfoScreens) {
                                ModalBottomSheet(
                                    sheetState = showInfoScreensSheetState,
                                    onDismissRequest = { showInfoScreens = false },
                                    containerColor = Color(0xFF101010),
                                ) {
                                    InfoScreenSheet(model.infoScreens) {
                                        // When the sheet's own callback closes it, the ViewModel's
                                        // list is also reset. This is unlike a swipe dismissal,
                                        // which leaves the list in place.
                                        model.resetInfoScreens()
                                        showInfoScreens = false
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
