package com.tordabex

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.ViewTreeObserver
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start (README: scripts/start.sh), not a test: launches the app as a phone does, with the
 * backend stand-in and RabbitMQ on this machine, lets it run, saves what the screen shows as PNGs
 * under target/start/ and prints the texts on screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class AppStart {

    @Test
    fun start() {
        val seconds = System.getProperty("start.seconds", "20").toLong()
        File("target/start").mkdirs()
        AppHost.prepareDevice()
        val controller = Robolectric.buildActivity(MainActivity::class.java).create()
        val activity = controller.get()
        fun shot(name: String) {
            val file = File("target/start/$name.png")
            AppHost.screenshot(activity, file)
            println("== ${file.path}: ${AppHost.texts(activity)}")
        }
        // The splash shows its greeting within the first frames: keep the last frame that has it.
        val greetings = activity.resources.getStringArray(R.array.splash_texts)
        var splash: Pair<Bitmap, List<String>>? = null
        activity.window.decorView.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                val texts = AppHost.texts(activity)
                if (texts.isNotEmpty() && texts.all { it in greetings }) {
                    val view = activity.window.decorView
                    val bitmap = splash?.first ?: Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                    view.draw(Canvas(bitmap))
                    splash = bitmap to texts
                }
                return true
            }
        })
        controller.start().postCreate(null).resume().visible()
        AppHost.foreground()
        AppHost.runUntil(20000) { AppHost.texts(activity).isNotEmpty() && AppHost.texts(activity).none { it in greetings } }
        splash?.let { (bitmap, texts) ->
            File("target/start/1-splash.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("== target/start/1-splash.png: $texts")
        }
        AppHost.run(3000)
        shot("2-home")
        AppHost.run(seconds * 1000)
        shot("3-home-later")
        // Home's server button opens the servers the backend gave
        AppHost.click(activity, activity.getString(R.string.select_optimal_server_label))
        AppHost.runUntil { AppHost.shows(activity, "Germany") }
        AppHost.run(1000)
        shot("4-servers")
    }
}
