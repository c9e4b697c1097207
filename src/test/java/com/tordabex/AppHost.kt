package com.tordabex

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.Choreographer
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.test.core.app.ApplicationProvider
import backend.BackendStandIn
import java.io.File
import java.time.Duration
import kotlin.coroutines.ContinuationInterceptor
import org.outline.vpn.VpnTunnelService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.android.controller.ActivityController
import org.strongswan.android.logic.VpnStateService
import org.strongswan.android.ui.VpnProfileControlActivity

/**
 * The host's part, as a phone and its Firebase would do it, for the tests and the start:
 * the backend stand-in and RabbitMQ on this machine (the two settings point the app at them),
 * a device id, the VPN stand-ins' services bound where the connectors bind them, and a few
 * ways to look at and touch what MainActivity shows.
 */
object AppHost {
    lateinit var backend: BackendStandIn

    /**
     * Starts the backend stand-in once per class loader and points the app's settings at it. Each
     * Robolectric sandbox (class loader) has its own, and the settings are the JVM's: they are set
     * anew for every test.
     */
    fun startBackend(): BackendStandIn {
        if (!::backend.isInitialized) backend = BackendStandIn.start(0, "localhost")
        System.setProperty("tordabex.api.url", "http://localhost:${backend.port()}/")
        System.setProperty("tordabex.rabbit.host", "localhost")
        return backend
    }

    val app: Application get() = ApplicationProvider.getApplicationContext()

    /** A device id of its own and the VPN stand-ins bound; call before the activity starts. */
    fun prepareDevice(deviceId: String = "dev-" + System.nanoTime()): String {
        startBackend()
        // frames come as the clock runs (runUntil): an endless animation would never let an idle end
        ShadowChoreographer.setPaused(true)
        restartComposeFrames()
        // a phone creates the manifest's providers (Firebase, androidx.startup) with the process
        val info = app.packageManager.getPackageInfo(app.packageName, android.content.pm.PackageManager.GET_PROVIDERS)
        info.providers.orEmpty().forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.setupContentProvider(Class.forName(it.name) as Class<android.content.ContentProvider>, it.authority)
        }
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, deviceId)
        // each connector's bind intent gets its own service (the default binding is one for all)
        for (type in listOf(VpnTunnelService::class.java, VpnStateService::class.java)) {
            val binder = Robolectric.setupService(type).onBind(Intent())
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent(app, type), ComponentName(app, type), binder)
        }
        return deviceId
    }

    /**
     * Compose keeps its main dispatcher and that dispatcher's Choreographer (AndroidUiDispatcher.Main)
     * from test to test, while Robolectric empties the main queue and sets the clock back between
     * tests: a dispatch or frame still pending when a test ended stays marked as scheduled with its
     * message gone, and nothing would be composed after it. Clear the marks and post them anew.
     */
    private fun restartComposeFrames() {
        val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
        val choreographer = dispatcher.choreographer
        fun field(owner: Any, name: String) = owner.javaClass.getDeclaredField(name).apply { isAccessible = true }
        field(choreographer, "mFrameScheduled").setBoolean(choreographer, false)
        field(choreographer, "mLastFrameTimeNanos").setLong(choreographer, 0L)
        val callback = field(dispatcher, "dispatchCallback").get(dispatcher)
        Handler(Looper.getMainLooper()).post(callback as Runnable)
        choreographer.postFrameCallback(callback as Choreographer.FrameCallback)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** MainActivity started and shown; the process is in the foreground, as a phone has it then. */
    fun launch(): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java).setup().also { foreground() }

    /**
     * ProcessLifecycleOwner is made once per class loader and follows the first test's application,
     * not the one of each test: the host moves it to the foreground with the activity shown.
     */
    fun foreground() = (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).handleLifecycleEvent(Lifecycle.Event.ON_RESUME)

    /** Runs the main looper (and the clock) until [done] holds or [timeoutMs] ran out. */
    fun runUntil(timeoutMs: Long = 15000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // no surface draws here, and Compose measures (and composes lazy items) as it draws
            composeRoots().forEach { it.measureAndLayoutForTest() }
            startStrongSwanProfile()
            if (done()) return true
            Thread.sleep(20)
        }
        return done()
    }

    fun run(ms: Long) = runUntil(ms) { false }

    /** The host starts what IkevConnector asks for: strongSwan's profile activity. */
    private fun startStrongSwanProfile() {
        val next = shadowOf(app).peekNextStartedActivity() ?: return
        if (next.component?.className == VpnProfileControlActivity::class.java.name) {
            shadowOf(app).nextStartedActivity
            Robolectric.buildActivity(VpnProfileControlActivity::class.java, next).setup()
        }
    }

    /** The Compose views of every window (sheets and dialogs live in windows of their own). */
    private fun composeRoots(activity: Activity? = null): List<ViewRootForTest> {
        val found = mutableListOf<ViewRootForTest>()
        fun walk(v: View) {
            if (v is ViewRootForTest) found += v
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        val views = global.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(global) as List<*>
        views.filterIsInstance<View>().ifEmpty { listOfNotNull(activity?.window?.decorView) }.forEach { walk(it) }
        return found
    }

    /** The semantics nodes of every window's Compose content. */
    fun nodes(activity: Activity): List<SemanticsNode> {
        val all = mutableListOf<SemanticsNode>()
        fun walk(n: SemanticsNode) { all += n; n.children.forEach { walk(it) } }
        composeRoots(activity).forEach { walk(it.semanticsOwner.unmergedRootSemanticsNode) }
        return all
    }

    private fun textOf(n: SemanticsNode): String =
        (n.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text } ?: "") +
            (n.config.getOrNull(SemanticsProperties.EditableText)?.text ?: "")

    /** The texts on screen, in order. */
    fun texts(activity: Activity): List<String> = nodes(activity).map { textOf(it) }.filter { it.isNotBlank() }

    fun shows(activity: Activity, text: String) = texts(activity).any { text in it }

    /** Clicks the nearest clickable node around the first node whose text contains [text] (or is it, if [exact]). */
    fun click(activity: Activity, text: String, exact: Boolean = false) =
        clickAround(nodes(activity).first { if (exact) textOf(it) == text else text in textOf(it) })

    /** The first node whose content description contains [description], if any. */
    fun described(activity: Activity, description: String): SemanticsNode? =
        nodes(activity).firstOrNull { it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(description) == true }

    /** Clicks the nearest clickable node around the first node whose content description contains [description]. */
    fun tap(activity: Activity, description: String) = clickAround(described(activity, description)!!)

    /** Clicks [node], or its nearest clickable ancestor, and lets the app run. */
    fun clickAround(node: SemanticsNode) {
        var n: SemanticsNode? = node
        while (n != null && SemanticsActions.OnClick !in n.config) n = n.parent
        n!!.config[SemanticsActions.OnClick].action!!.invoke()
        run(300)
    }

    /** Types into the first text field. */
    fun type(activity: Activity, text: String, index: Int = 0) {
        val field = nodes(activity).filter { SemanticsActions.SetText in it.config }[index]
        field.config[SemanticsActions.SetText].action!!.invoke(androidx.compose.ui.text.AnnotatedString(text))
        run(200)
    }

    /** Saves what the screen shows as PNG (NATIVE graphics). */
    fun screenshot(activity: Activity, file: File) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        activity.runOnUiThread { view.draw(Canvas(bitmap)) }
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
