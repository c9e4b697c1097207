/*
 * Animates a change of alignment by animating its horizontal and vertical bias as two separate
 * floats. It returns a state that rebuilds a BiasAlignment from the current pair whenever either
 * animation advances.
 */
package com.tordabex.util

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.BiasAlignment

@Composable
fun animateAlignmentAsState(
    targetAlignment: Alignment,
): State<Alignment> {

    // Only BiasAlignment targets are accepted; any other Alignment implementation makes this cast
    // throw ClassCastException.
    val horizontal by animateFloatAsState((targetAlignment as BiasAlignment).horizontalBias)
    val vertical by animateFloatAsState(targetAlignment.verticalBias)

    // remember needs no keys here because derivedStateOf tracks the two animated states it reads
    // and recomputes when they change.
    return remember {
        derivedStateOf {
            BiasAlignment(horizontal, vertical)
        }
    }
}
