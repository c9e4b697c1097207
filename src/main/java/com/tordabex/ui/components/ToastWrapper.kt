/*
 * Overlays a top-centered toast banner on the given content, shown when a "MAKE_TOAST" broadcast
 * arrives. The broadcast's text and type extras go into remembered state. The type picks a
 * translucent tint, and raising the shown flag both reveals the banner and starts a timer that
 * hides it. While a toast is visible, further broadcasts are dropped, not queued.
 */
package com.tordabex.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tordabex.util.SystemBroadcastReceiver
import kotlinx.coroutines.delay

/**
 * Display time in milliseconds, converted to Long for delay.
 */
const val DURATION = 2500

@Composable
fun ToastWrapper(content: @Composable () -> Unit = {}) {
  var toastText by remember { mutableStateOf("") }
  var toastType by remember { mutableStateOf(ToastType.NONE) }

  var toastShowed by remember { mutableStateOf(false) }

  // The tint animates on type changes, and NONE falls to yellow; alpha 0.3 keeps the content
  // behind visible.
  val toastColor by
      animateColorAsState(
          when (toastType) {
            ToastType.ERROR -> Color.Red
            ToastType.SUCCESS -> Color.Green
            else -> Color.Yellow
          }
              .copy(alpha = 0.3f)
      )

  // Keyed on toastShowed, so each flip restarts the effect: true waits 2500 ms then hides the
  // banner, and false does nothing.
  LaunchedEffect(toastShowed) {
    if (toastShowed) {
      delay(DURATION.toLong())
      toastShowed = false
    }
  }

  SystemBroadcastReceiver("MAKE_TOAST") {
    if (it != null) {
      // A toast that is already visible is not replaced
      if (toastShowed) return@SystemBroadcastReceiver

      // Both extras are required, since a missing one throws here. The type must exactly match a
      // ToastType name, or valueOf throws.
      val text = it.getStringExtra("text")!!
      toastText = text

      val type = it.getStringExtra("type")!!
      toastType = ToastType.valueOf(type)

      // Set last, so the banner appears with its new text and type already in place.
      toastShowed = true
    }
  }

  Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
    // Drawn first, so the toast is layered above the content.
    content()

    AnimatedVisibility(
        toastShowed,
        modifier = Modifier.align(Alignment.TopCenter),
        enter = fadeIn() + slideInVertically(),
        exit = fadeOut() + slideOutVertically()
    ) {
      Row(
          modifier =
              Modifier.padding(start = 20.dp, top = 30.dp, end = 20.dp, bottom = 0.dp)
                  .fillMaxWidth()
                  .background(color = toastColor, shape = RoundedCornerShape(8.dp))
                  .padding(horizontal = 15.dp, vertical = 6.dp),
          horizontalArrangement = Arrangement.Start,
          verticalAlignment = Alignment.Top
      ) {
        // With softWrap off, the text does not wrap at the banner width. Lines come only from
        // explicit breaks, capped at three, and overflow ends in an ellipsis.
        Text(
            toastText,
            color = Color.White,
            fontSize = 12.sp,
            lineHeight = 12.sp,
            maxLines = 3,
            softWrap = false,
            modifier = Modifier.fillMaxWidth(),
            overflow = TextOverflow.Ellipsis
        )
      }
    }
  }
}
