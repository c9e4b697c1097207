/*
 * Drives the app under Robolectric from a freshly prepared device. It checks that start-up reaches
 * the NOT CONNECTED home screen with no login token and without stalling the main thread. It also
 * checks that a low-memory callback in the background starts no activity. Each test prepares the
 * device through AppHost first, then launches MainActivity and advances the main looper with
 * AppHost.runUntil.
 */
package com.tordabex

import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.ViewModelProvider
import com.tordabex.util.AppCache
import com.tordabex.util.AppCacheKeys
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun appStartsToHomeAndInitEndsNotLoggedWithoutToken() {
        AppHost.prepareDevice()
        val activity = AppHost.launch().get()
        // Splash's greetings and their pause leave the main thread free: no turn of it takes the
        // pause's 2 s
        val slowest = (1..60).maxOf {
            val start = System.currentTimeMillis()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            System.currentTimeMillis() - start
        }
        assertTrue("a turn of the main thread took $slowest ms", slowest < 2000)
        // the same instance hiltViewModel() gives MainActivity's content
        val model = ViewModelProvider(activity)[MainViewModel::class.java]
        assertEquals("GHOSTWALK", AppCache.get(AppCacheKeys.PROTOCOL))
        // An empty replay cache reads as null here, so the wait only ends once the logged flow has
        // replayed false.
        assertTrue(AppHost.runUntil { activity.appSession.logged.replayCache.firstOrNull() == false })
        assertNull(activity.appSession.token)
        assertTrue(AppHost.runUntil { AppHost.shows(activity, "NOT CONNECTED") })
        assertEquals(false, model.appInitFail)
    }

    @Test
    fun lowMemoryLeavesTheAppInTheBackground() {
        AppHost.prepareDevice()
        val controller = AppHost.launch()
        assertTrue(AppHost.runUntil { AppHost.shows(controller.get(), "NOT CONNECTED") })
        // the user leaves the app: its activity and the process go to the background
        controller.pause().stop()
        (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        // Clears what the launch started, so the null check below sees only activities started by
        // onLowMemory.
        shadowOf(AppHost.app).clearNextStartedActivities()
        AppHost.app.onLowMemory()
        assertNull(shadowOf(AppHost.app).nextStartedActivity)
    }
}
