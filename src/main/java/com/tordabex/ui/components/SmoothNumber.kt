/*
 * Shows a non-negative integer as up to four side-by-side digit columns that roll vertically to
 * each new value, with the thousands column on the left and the ones column on the right. Each
 * column is a vertically scrolling stack of ten 40dp cells holding "0" to "9", and only the top of
 * the current cell fits in the short Row, so a column's scroll offset decides which digit shows.
 * When `number` changes, the LaunchedEffect reverses its decimal string, turns each digit into a
 * dp offset, and animates all four ScrollStates at once. The scrollRow1 to scrollRow4 helpers
 * compute similar offsets from an unreversed string with a spring.
 */
package com.tordabex.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

/**
 * Scrolls a column to the first character of `stringNumber` (read from the left) at 40dp per
 * digit, or back to 0 when the string is empty. For "305", '3' gives 120dp. The spring uses
 * damping ratio 1 and stiffness 200. Integer.parseInt throws NumberFormatException if that
 * character is not a digit.
 */
suspend fun scrollRow1(
    stringNumber: String,
    row1Scroll: ScrollState,
    density: Density,
) {
    if (stringNumber.length >= 1) {
        val scrollPosition = with(density) {
            (Integer.parseInt(stringNumber[0].toString()) * 40).dp.toPx().toInt()
        }
        row1Scroll.animateScrollTo(scrollPosition, spring(1f, 200f))
    } else {
        row1Scroll.animateScrollTo(0, spring(1f, 200f))
    }
}

/**
 * Uses the second character from the left and adds 40dp to skip a leading blank slot, so for "305"
 * the '0' gives 0*40+40 = 40dp. A string shorter than 2 scrolls to 0.
 */
suspend fun scrollRow2(
    stringNumber: String,
    row2Scroll: ScrollState,
    density: Density,
) {
    if (stringNumber.length >= 2) {
        val scrollPosition = with(density) {
            (Integer.parseInt(stringNumber[1].toString()) * 40 + 40).dp.toPx().toInt()
        }
        row2Scroll.animateScrollTo(scrollPosition, spring(1f, 200f))
    } else {
        row2Scroll.animateScrollTo(0, spring(1f, 200f))
    }
}

/**
 * Same as scrollRow2 but reads the third character from the left.
 */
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

/**
 * Same as scrollRow2 but reads the fourth character from the left.
 */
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

/**
 * Each column's offset must stay a multiple of textHeight (40dp), or a column comes to rest
 * between two digits.
 */
@Composable
fun SmoothNumber(number: Int) {
    val coroutineScope = rememberCoroutineScope()
    val density = LocalDensity.current
    val row1Scroll = rememberScrollState()
    val row2Scroll = rememberScrollState()
    val row3Scroll = rememberScrollState()
    val row4Scroll = rememberScrollState()
    // Flags behind the alpha of columns 2 to 4. Each alpha animates between 0 and 1 as its flag
    // flips.
    var showRow2 by remember { mutableStateOf(true) }
    var showRow3 by remember { mutableStateOf(true) }
    var showRow4 by remember { mutableStateOf(true) }
    val showRow2Alpha by animateFloatAsState(targetValue = if (showRow2) 1f else 0f)
    val showRow3Alpha by animateFloatAsState(targetValue = if (showRow3) 1f else 0f)
    val showRow4Alpha by animateFloatAsState(targetValue = if (showRow4) 1f else 0f)

    // Keyed on `number`, so the block reruns only when the value changes.
    LaunchedEffect(key1 = number) {
        // Clamps the value used for scrolling, so 12345 rolls to "9999". The visibility checks
        // below still use the unclamped length.
        val number = if (number > 9999) "9999" else number.toString()
        // Reversed so that index 0 is the ones digit, index 1 the tens digit and so on
        val digits = number.reversed()
        // Each column gets its own coroutine so all four animate at the same time instead of one
        // after another. A missing or non-digit character falls back to 0 here, so the ones column
        // always lands on a digit.
        coroutineScope.launch {
            val digit = digits.getOrNull(0)?.digitToIntOrNull() ?: 0
            row1Scroll.animateScrollTo(with(density) { (40 * digit).dp.roundToPx() })
        }
        coroutineScope.launch {
            // Rows 2-4 have a blank slot above "0", so an offset of 0 shows nothing
            val digit = digits.getOrNull(1)?.digitToIntOrNull()
            // A negative value such as -5 reverses to "5-", so the sign gives null and this column
            // rests on its blank slot. For 305, digits is "503": ones 5 → 200dp, tens 0 → 40dp,
            // hundreds 3 → 160dp, thousands null → 0.
            row2Scroll.animateScrollTo(with(density) { (if (digit == null) 0 else 40 * (digit + 1)).dp.roundToPx() })
        }
        coroutineScope.launch {
            val digit = digits.getOrNull(2)?.digitToIntOrNull()
            row3Scroll.animateScrollTo(with(density) { (if (digit == null) 0 else 40 * (digit + 1)).dp.roundToPx() })
        }
        coroutineScope.launch {
            val digit = digits.getOrNull(3)?.digitToIntOrNull()
            row4Scroll.animateScrollTo(with(density) { (if (digit == null) 0 else 40 * (digit + 1)).dp.roundToPx() })
        }
    }

    // The Row is only this tall, and verticalScroll clips, so each column shows the top of one
    // 40dp cell, where the 21sp glyph sits. This holds while 22sp, after font scaling, stays under
    // 40dp. At a font scale of 2, 22sp is 44dp and the next cell starts to show.
    val textheightMax = with(density) { 22.sp.toDp() }

    Row(modifier = Modifier.height(textheightMax)
    , horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        // Must equal the 40 used in the offset arithmetic above. Changing one without the other
        // misaligns every column.
        val textHeight = 40.dp
        // Columns are laid out thousands, hundreds, tens, then ones. A column animates in and out
        // when the length of the decimal string crosses its threshold, so 999 → 1000 brings in
        // this column.
        AnimatedVisibility(visible = number.toString().length >= 4) {
            Box(modifier = Modifier.alpha(showRow4Alpha), contentAlignment = Alignment.TopStart) {
                // The padding comes after verticalScroll, so it is part of the scrolled content.
                // The top 40dp is the blank slot shown at offset 0. Content is 40 + 400 + 40 =
                // 480dp, which leaves scroll range past the 400dp offset for digit 9.
                Column(
                    modifier = Modifier
                        .verticalScroll(row4Scroll)
                        .padding(top = textHeight, bottom = textHeight),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {

                    Text("0", modifier = Modifier.height(textHeight), color = Color(0xFFFFFFFF), fontSize = 21.sp, fontWeight = FontWeight.Bold)
                    Text("1", modifier = Modifier.height(textHeight), color = Color(0xFFFFFFFF), fontSize = 21.sp, fontWeight = FontWeight.Bold)
                    Text("2", modifier = Modifier.height(textHeight), color = Color(0xFFFFFFFF), fontSize = 21.sp, fontWeight = FontWeight.Bold)
                    Text("3", modifier = Modifier.height(textHeight), color = Color(0xFFFFFFFF), fontSize = 21.sp, fontWeight = FontWeight.Bold)
                    Text("4", modifier = Modifier.height(textHeight), color = Color(0xFFFFFFFF), fontSize = 21.sp, fontWeight = FontWeight.Bold)
                    Text("5", modifier = Modifier.height(textHeight), color = Color(0xFFFFFFFF), fontSize = 21.sp, fontWeight = FontWeight.Bold)
                    Text("6", modifier = Modifier.height(textHeight), color = Color(0xFFFFFFFF), fontSize = 21.sp, fontWeight = FontWeight.Bold)
                    Text("7", modifier = Modifier.height(textHeight), color = Color(0xFFFFFFFF), fontSize = 21.sp, fontWeight = FontWeight.Bold)
                    Text("8", modifier = Modifier.height(textHeight), color = Color(0xFFFFFFFF), fontSize = 21.sp, fontWeight = FontWeight.Bold)
                    Text("9", modifier = Modifier.height(textHeight), color = Color(0xFFFFFFFF), fontSize = 21.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
        AnimatedVisibility(visible = number.toString().length >= 3) {
            Box(modifier = Modifier.alpha(showRow3Alpha), contentAlignment = Alignment.TopStart) {
                Column(
                    modifier = Modifier
                        .verticalScroll(row3Scroll)
                        .padding(top = textHeight, bottom = textHeight),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text("0", modifier = Modifier.height(textHeight), color = Color(0xFFFFFFFF), fontSize = 21.sp, fontWeight = FontWeight.Bold)
                    Text("1", modifier = Modifier.height(textHeight), color = Color(0xFFFFFFFF), fontSize = 21.sp, fontWeight = FontWeight.Bold)
                    Text("2", modifier = Modifier.height(textHeight), color = Color(0xFFFFFFFF), fontSize = 21.sp, fontWeight = FontWeight.Bold)
                    Text("3", modifier = Modifier.height(textHeight), color = Color(0xFFFFFFFF), fontSize = 21.sp, fontWeight = FontWeight.Bold)
                    Text("4", modifier = Modifier.height(textHeight), color = Color(0xFFFFFFFF), fontSize = 21.sp, fontWeight = FontWeight.Bold)
                    Text("5", modifier = Modifier.height(textHeight), color = Color(0xFFFFFFFF), fontSize = 21.sp, fontWeight = FontWeight.Bold)
                    Text("6", modifier = Modifier.height(textHeight), color = Color(0xFFFFFFFF), fontSize = 21.sp, fontWeight = FontWeight.Bold)
                    Text("7", modifier = Modifier.height(textHeight), color = Color(0xFFFFFFFF), fontSize = 21.sp, fontWeight = FontWeight.Bold)
                    Text("8", modifier = Modifier.height(textHeight), color = Color(0xFFFFFFFF), fontSize = 21.sp, fontWeight = FontWeight.Bold)
                    Text("9", modifier = Modifier.height(textHeight), color = Color(0xFFFFFFFF), fontSize = 21.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
        // Tens column, shown from two characters up; its offset rule matches the hundreds and
        // thousands columns.
        AnimatedVisibility(visible = number.toString().length >= 2) {
            Box(modifier = Modifier.alpha(showRow2Alpha), contentAlignment = Alignment.TopStart) {
                Column(
                    modifier = Modifier
                        .verticalScroll(row2Scroll)
                        .padding(top = textHeight, bottom = textHeight),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text("0", modifier = Modifier.height(textHeight), color = Color(0xFFFFFFFF), fontSize = 21.sp, fontWeight = FontWeight.Bold)
                    Text("1", modifier = Modifier.height(textHeight), color = Color(0xFFFFFFFF), fontSize = 21.sp, fontWeight = FontWeight.Bold)
                    Text("2", modifier = Modifier.height(textHeight), color = Color(0xFFFFFFFF), fontSize = 21.sp, fontWeight = FontWeight.Bold)
                    Text("3", modifier = Modifier.height(textHeight), color = Color(0xFFFFFFFF), fontSize = 21.sp, fontWeight = FontWeight.Bold)
                    Text("4", modifier = Modifier.height(textHeight), color = Color(0xFFFFFFFF), fontSize = 21.sp, fontWeight = FontWeight.Bold)
                    Text("5", modifier = Modifier.height(textHeight), color = Color(0xFFFFFFFF), fontSize = 21.sp, fontWeight = FontWeight.Bold)
                    Text("6", modifier = Modifier.height(textHeight), color = Color(0xFFFFFFFF), fontSize = 21.sp, fontWeight = FontWeight.Bold)
                    Text("7", modifier = Modifier.height(textHeight), color = Color(0xFFFFFFFF), fontSize = 21.sp, fontWeight = FontWeight.Bold)
                    Text("8", modifier = Modifier.height(textHeight), color = Color(0xFFFFFFFF), fontSize = 21.sp, fontWeight = FontWeight.Bold)
                    Text("9", modifier = Modifier.height(textHeight), color = Color(0xFFFFFFFF), fontSize = 21.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
            // The ones column is always present and has no alpha modifier or visibility check.
            Box() {
                // No top padding here, so offset 40*d shows digit d directly and 0 shows "0"
                // rather than a blank. For 7 that is 280dp.
                Column(
                    modifier = Modifier
                        .verticalScroll(row1Scroll)
                        .padding(bottom = textHeight),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text("0", modifier = Modifier.height(textHeight), color = Color(0xFFFFFFFF), fontSize = 21.sp, fontWeight = FontWeight.Bold)
                    Text("1", modifier = Modifier.height(textHeight), color = Color(0xFFFFFFFF), fontSize = 21.sp, fontWeight = FontWeight.Bold)
                    Text("2", modifier = Modifier.height(textHeight), color = Color(0xFFFFFFFF), fontSize = 21.sp, fontWeight = FontWeight.Bold)
                    Text("3", modifier = Modifier.height(textHeight), color = Color(0xFFFFFFFF), fontSize = 21.sp, fontWeight = FontWeight.Bold)
                    Text("4", modifier = Modifier.height(textHeight), color = Color(0xFFFFFFFF), fontSize = 21.sp, fontWeight = FontWeight.Bold)
                    Text("5", modifier = Modifier.height(textHeight), color = Color(0xFFFFFFFF), fontSize = 21.sp, fontWeight = FontWeight.Bold)
                    Text("6", modifier = Modifier.height(textHeight), color = Color(0xFFFFFFFF), fontSize = 21.sp, fontWeight = FontWeight.Bold)
                    Text("7", modifier = Modifier.height(textHeight), color = Color(0xFFFFFFFF), fontSize = 21.sp, fontWeight = FontWeight.Bold)
                    Text("8", modifier = Modifier.height(textHeight), color = Color(0xFFFFFFFF), fontSize = 21.sp, fontWeight = FontWeight.Bold)
                    Text("9", modifier = Modifier.height(textHeight), color = Color(0xFFFFFFFF), fontSize = 21.sp, fontWeight = FontWeight.Bold)
                }
            }
    }
}
