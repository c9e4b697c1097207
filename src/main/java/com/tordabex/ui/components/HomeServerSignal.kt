/*
 * Shows five small round dots whose colors animate to reflect a ping value. The five colors are
 * kept as remembered Animatable values, and a LaunchedEffect keyed on the ping drives them. The
 * effect first fades every dot back to grey, then lights a number of dots from the left in a color
 * picked by threshold. Each Box reads its Animatable's value, so it redraws as the animation runs.
 * A lower ping lights more dots and turns them green.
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

// Индикатор сигнала до сервера по значению пинга
@Composable
fun HomeServerSignal(ping: Int) {
    // Every dot starts grey, and remember keeps its color state across recompositions.
    val anim1 = remember { Animatable(Color(0xFF636363)) }
    val anim2 = remember { Animatable(Color(0xFF636363)) }
    val anim3 = remember { Animatable(Color(0xFF636363)) }
    val anim4 = remember { Animatable(Color(0xFF636363)) }
    val anim5 = remember { Animatable(Color(0xFF636363)) }
    // Each animateTo suspends until it finishes, so the dots fade to grey one after another, not
    // together.
    suspend fun reset() {
        anim1.animateTo(Color(0xFF636363))
        anim2.animateTo(Color(0xFF636363))
        anim3.animateTo(Color(0xFF636363))
        anim4.animateTo(Color(0xFF636363))
        anim5.animateTo(Color(0xFF636363))
    }
    // A new ping value cancels the running effect and starts it again from reset.
    LaunchedEffect(ping) {
        reset()
        // The branches are checked from the top, so the thresholds must stay in descending order.
        // For example, ping 300 fails the 400 check, matches 270, and lights three dots. Zero or
        // negative values and values of 999999 or more both light only the first dot red.
        when {
            ping <= 0 -> {
                anim1.animateTo(Color(0xFFE05846))
            }
            ping >= 999999 -> {
                anim1.animateTo(Color(0xFFE05846))
            }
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
                anim1.animateTo(Color(0xFF40DB1A))
                anim2.animateTo(Color(0xFF40DB1A))
                anim3.animateTo(Color(0xFF40DB1A))
                anim4.animateTo(Color(0xFF40DB1A))
                anim5.animateTo(Color(0xFF40DB1A))
            }
        }
    }
    // The dots are laid out from anim1 to anim5, left to right, so the lit dots always fill from
    // the left.
    Row(
        modifier = Modifier.height(5.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .padding(horizontal = 2.dp)
                .width(4.dp)
                .height(4.dp)
                .background(anim1.value, CircleShape)
        )
        Box(
            modifier = Modifier
                .padding(horizontal = 2.dp)
                .width(4.dp)
                .height(4.dp)
                .background(anim2.value, CircleShape)
        )
        Box(
            modifier = Modifier
                .padding(horizontal = 2.dp)
                .width(4.dp)
                .height(4.dp)
                .background(anim3.value, CircleShape)
        )
        Box(
            modifier = Modifier
                .padding(horizontal = 2.dp)
                .width(4.dp)
                .height(4.dp)
                .background(anim4.value, CircleShape)
        )
        Box(
            modifier = Modifier
                .padding(horizontal = 2.dp)
                .width(4.dp)
                .height(4.dp)
                .background(anim5.value, CircleShape)
        )
    }
}
