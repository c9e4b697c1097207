package com.tordabex

import androidx.lifecycle.ViewModelProvider
import com.tordabex.util.AppCache
import com.tordabex.util.AppCacheKeys
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun appStartsToHomeAndInitEndsNotLoggedWithoutToken() {
        AppHost.prepareDevice()
        val activity = AppHost.launch().get()
        // the same instance hiltViewModel() gives MainActivity's content
        val model = ViewModelProvider(activity)[MainViewModel::class.java]
        assertEquals("GHOSTWALK", AppCache.get(AppCacheKeys.PROTOCOL))
        assertTrue(AppHost.runUntil { activity.appSession.logged.replayCache.firstOrNull() == false })
        assertNull(activity.appSession.token)
        assertTrue(AppHost.runUntil { AppHost.shows(activity, "NOT CONNECTED") })
        assertEquals(false, model.appInitFail)
    }
}
