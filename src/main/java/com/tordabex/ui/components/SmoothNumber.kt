package com.tordabex.ui.components

import androidx.compose.animation.core.spring
import androidx.compose.foundation.ScrollState
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp

/**
 * Row N shows digit N of stringNumber, 40dp per slot; a non-digit character makes parseInt throw.
 */
suspend fun scrollRow1(
    stringNumber: String,
    row1Scroll: ScrollState,
    density: Density,
) {
    if (stringNumber.length >= 1) {
        // Row 1 has no leading slot: digit 3 scrolls to 120dp, truncated to whole pixels.
        val scrollPosition = with(density) {
            (Integer.parseInt(stringNumber[0].toString()) * 40).dp.toPx().toInt()
        }
        row1Scroll.animateScrollTo(scrollPosition, spring(1f, 200f))
    } else {
        // A number too short for this row resets it to the top.
        row1Scroll.animateScrollTo(0, spring(1f, 200f))
    }
}

suspend fun scrollRow2(
    stringNumber: String,
    row2Scroll: ScrollState,
    density: Density,
) {
    if (stringNumber.length >= 2) {
        // Rows 2-4 start one 40dp slot lower: digit 7 scrolls to 7*40+40 = 320dp.
        val scrollPosition = with(density) {
            (Integer.parseInt(stringNumber[1].toString()) * 40 + 40).dp.toPx().toInt()
        }
        row2Scroll.animateScrollTo(scrollPosition, spring(1f, 200f))
    } else {
        row2Scroll.animateScrollTo(0, spring(1f, 200f))
    }
}

suspend fun scrollRow3(
    stringNumber: String,
    row3Scroll: ScrollState,
    density: Density,
) {
    if (stringNumber.length >= 3) {
        val scrollPosition = with(density) {
            (Integer.parseInt(stringNumber[2].toString()) * 40 + 40).dp.toPx().toInt()
        }
        row3Scroll.animateScrollTo(scrollPosition, spring(1f, 200f))
    } else {
        row3Scroll.animateScrollTo(0, spring(1f, 200f))
    }
}

suspend fun scrollRow4(
    stringNumber: String,
    row4Scroll: ScrollState,
    density: Density,
) {
    if (stringNumber.length >= 4) {
        val scrollPosition = with(density) {
            (Integer.parseInt(stringNumber[3].toString()) * 40 + 40).dp.toPx().toInt()
        }
        row4Scroll.animateScrollTo(scrollPosition, spring(1f, 200f))
    } else {
        row4Scroll.animateScrollTo(0, spring(1f, 200f))
    }
}
