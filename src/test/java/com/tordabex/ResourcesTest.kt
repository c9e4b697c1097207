/*
 * Checks that R ids resolve to entries of the expected names and that those resources load. The
 * checks cover a formatted string, a string array, the German flag via getServerFlag, a font, and
 * the app theme, whose window background must resolve to black.
 */
package com.tordabex

import android.graphics.Color
import androidx.core.content.res.ResourcesCompat
import com.tordabex.model.ServerCountry
import com.tordabex.util.ext.getServerFlag
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {

    @Test
    fun rJavaIdsReadTheirResources() {
        val app = AppHost.app
        val res = app.resources
        mapOf(
            R.string.referral_description to "referral_description",
            R.array.splash_texts to "splash_texts",
            R.drawable.ic_de to "ic_de",
            R.font.sf_regular to "sf_regular",
            R.style.Theme_MatreshkaCompose to "Theme.MatreshkaCompose",
        ).forEach { (id, name) -> assertEquals(name, res.getResourceEntryName(id)) }

        // Both format arguments, 50 and 100, must appear in the result.
        val text = app.getString(R.string.referral_description, 50, 100)
        assertTrue(text, "50" in text && "100" in text)
        assertTrue(res.getStringArray(R.array.splash_texts).isNotEmpty())
        val flag = app.getServerFlag(ServerCountry("id", "Germany", "de", "127.0.1.1", free = false))
        // Equal constantState means getServerFlag picked the ic_de drawable for code de.
        assertEquals(app.getDrawable(R.drawable.ic_de)!!.constantState, flag!!.constantState)
        assertNotNull(ResourcesCompat.getFont(app, R.font.sf_regular))

        assertEquals(R.style.Theme_MatreshkaCompose, app.applicationInfo.theme)
        val theme = res.newTheme().apply { applyStyle(R.style.Theme_MatreshkaCompose, true) }
        val colors = theme.obtainStyledAttributes(intArrayOf(android.R.attr.windowBackground))
        // White is the fallback, so a missing windowBackground fails instead of passing.
        assertEquals(Color.BLACK, colors.getColor(0, Color.WHITE))
        colors.recycle()
    }
}
