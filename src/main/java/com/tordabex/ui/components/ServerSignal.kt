/*
 * Draws a five-dot signal meter whose lit count and color follow a ping value, with fewer dots lit
 * as the ping rises. Each dot has its own animated color. A LaunchedEffect keyed on the ping first
 * fades every dot back to the idle color, then lights the dots for the matching band. The Row
 * reads the five current colors, so every animation frame redraws the dots.
 */
package com.tordabex.ui.components

import androidx.compose.animation.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Server Signal
@Composable
fun ServerSignal(ping: Int) {
    // Each dot keeps its own animated color across recompositions and starts at the same idle
    // color that reset() returns to.
    val anim1 = remember { Animatable(Color(0xFF636363)) }
    val anim2 = remember { Animatable(Color(0xFF636363)) }
    val anim3 = remember { Animatable(Color(0xFF636363)) }
    val anim4 = remember { Animatable(Color(0xFF636363)) }
    val anim5 = remember { Animatable(Color(0xFF636363)) }

    // animateTo suspends until it finishes, so the dots fade back one after another rather than
    // all at once.
    suspend fun reset() {
        anim1.animateTo(Color(0xFF636363))
        anim2.animateTo(Color(0xFF636363))
        anim3.animateTo(Color(0xFF636363))
        anim4.animateTo(Color(0xFF636363))
        anim5.animateTo(Color(0xFF636363))
    }

    // The lower the ping, the more bars light up
    LaunchedEffect(ping) {
        // A new ping cancels and restarts this effect, so clearing first stops dots lit for an
        // earlier band from staying lit.
        reset()

        // Branches are tried top-down and the first match wins: ping 300 fails the first three
        // tests, matches ping >= 270, and lights three dots.
        when {
            ping <= 0 -> anim1.animateTo(Color(0xFFE05846))
            // This test must stay above ping >= 400, because any value this large would also match
            // that branch and light two dots.
            ping >= 999999 -> anim1.animateTo(Color(0xFFE05846))
            ping >= 400 -> {
                anim1.animateTo(Color(0xFFE05846))
                anim2.animateTo(Color(0xFFE05846))
            }
            ping >= 270 -> {
                anim1.animateTo(Color(0xFFC57C65))
                anim2.animateTo(Color(0xFFC57C65))
                anim3.animateTo(Color(0xFFC57C65))
            }
            ping >= 160 -> {
                anim1.animateTo(Color(0xFF40DB1A))
                anim2.animateTo(Color(0xFF40DB1A))
                anim3.animateTo(Color(0xFF40DB1A))
                anim4.animateTo(Color(0xFF40DB1A))
            }
            else -> {
                // Only pings from 1 through 159 reach this branch and light all five dots.
                anim1.animateTo(Color(0xFF40DB1A))
                anim2.animateTo(Color(0xFF40DB1A))
                anim3.animateTo(Color(0xFF40DB1A))
                anim4.animateTo(Color(0xFF40DB1A))
                anim5.animateTo(Color(0xFF40DB1A))
            }
        }
    }

    Row(
        modifier = Modifier.height(5.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Only the first dot has end-only padding and only the last has start-only padding, so
        // each neighbouring pair is 4dp apart and neither outer edge gets extra space.
        Box(
            modifier = Modifier
                .padding(end = 2.dp)
                .width(4.dp)
                .height(4.dp)
                .background(anim1.value, CircleShape)
        ) {}
        Box(
            modifier = Modifier
                .padding(horizontal = 2.dp)
                .width(4.dp)
                .height(4.dp)
                .background(anim2.value, CircleShape)
        ) {}
        Box(
            modifier = Modifier
                .padding(horizontal = 2.dp)
                .width(4.dp)
                .height(4.dp)
                .background(anim3.value, CircleShape)
        ) {}
        Box(
            modifier = Modifier
                .padding(horizontal = 2.dp)
                .width(4.dp)
                .height(4.dp)
                .background(anim4.value, CircleShape)
        ) {}
        Box(
            modifier = Modifier
                .padding(start = 2.dp)
                .width(4.dp)
                .height(4.dp)
                .background(anim5.value, CircleShape)
        ) {}
    }
}
