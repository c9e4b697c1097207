/*
 * Shows a dark splash screen with a logo over a gradient and a greeting text that changes at the
 * bottom, then opens "HOME" once the session has loaded. A launched effect loads the greetings
 * from a string array and loops: it hides the text, picks a random index not yet in the used list,
 * shows the new text, waits two seconds and then checks sessionLoaded. The used-index list is the
 * state shared between the loop and the picker, and the picker relies on the loop having reset
 * that list before every greeting has been used.
 */
package com.tordabex.ui.screens.splash

import android.content.Context
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.tordabex.MainViewModel
import com.tordabex.R
import com.tordabex.util.ext.getStringArray
import kotlinx.coroutines.delay

@Composable
fun SplashScreen(
    navController: NavController
) {
    val context = LocalContext.current

    val greetingStrings = remember { mutableStateOf(listOf<String>()) }
    val usedStringList = remember { mutableStateOf(listOf<Int>()) }
    val nowGreetingString = remember { mutableStateOf("") }
    val translationGreetingAnimation = remember { Animatable(0f) }
    val alphaGreetingAnimation = remember { Animatable(0f) }

    val splashViewModel = hiltViewModel<SplashViewModel>()
    val mainViewModel = hiltViewModel<MainViewModel>()
    // Starts as false until the flow emits. The loop reads it through the delegate on each pass,
    // so it sees later values rather than the one present at launch.
    val sessionLoaded by splashViewModel.sessionLoaded.collectAsState(initial = false)

    // A constant key starts the effect once, when the screen enters composition, and recomposition
    // does not restart it.
    LaunchedEffect(null) {
        loadGreetingStrings(context, greetingStrings)

        while (true) {
            // Every greeting was shown: keep only the last one so it is not repeated next
            if (usedStringList.value.size == greetingStrings.value.size) {
                // After a full cycle only the last shown index is kept. With 5 greetings, [2, 0,
                // 4, 1, 3] becomes [3], so the next pick comes from 0, 1, 2 or 4 and the same text
                // never shows twice in a row.
                // A single greeting has nothing to alternate with, so it starts over.
                usedStringList.value =
                    if (greetingStrings.value.size > 1) listOf(usedStringList.value[usedStringList.value.size - 1])
                    else listOf()
                continue
            }

            // Each animateTo suspends until it finishes, so the text fades fully out and then
            // moves 50 down before its value is swapped.
            alphaGreetingAnimation.animateTo(0f)
            translationGreetingAnimation.animateTo(50f)

            // A new list is built and assigned instead of changing the old one, so the state holds
            // a fresh list instance.
            val newUsedStringList = mutableListOf<Int>()
            newUsedStringList.addAll(usedStringList.value)

            // The picker sees the list before this index is added, which is why the index is
            // appended only afterwards.
            val greetingIndex = getRandomGreetingString(greetingStrings, usedStringList)
            nowGreetingString.value = greetingStrings.value[greetingIndex]

            newUsedStringList.add(greetingIndex)
            usedStringList.value = newUsedStringList

            alphaGreetingAnimation.animateTo(1f)
            translationGreetingAnimation.animateTo(0f)

            // Navigation is only checked after a greeting has been on screen for two seconds, so
            // the splash lasts at least one full greeting cycle.
            delay(2000L)

            if (sessionLoaded) {
                // popUpTo with inclusive pops the back stack up to and including an existing
                // "HOME" entry before the new one is pushed.
                navController.navigate("HOME") {
                    popUpTo("HOME") {
                        inclusive = true
                    }
                }
                // Leaving the loop ends the effect, so no more greetings are animated.
                break
            }
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF101010))
    ) {
        Box(
            modifier = Modifier
                .align(Alignment.Center)
        ) {
            Image(
                painter = painterResource(id = R.drawable.bg_splash_gradient),
                contentDescription = "Gradient",
                modifier = Modifier
                    .size(140.dp)
                    .align(Alignment.Center),
                contentScale = ContentScale.FillBounds
            )

            Image(
                painter = painterResource(id = R.drawable.ic_logo),
                contentDescription = "Logo",
                modifier = Modifier
                    .size(70.dp)
                    .align(Alignment.Center)
            )
        }

        Text(
            text = nowGreetingString.value,
            modifier = Modifier
                .padding(start = 30.dp, end = 30.dp, bottom = 15.dp)
                .align(Alignment.BottomCenter)
                .alpha(alphaGreetingAnimation.value)
                .offset(y = translationGreetingAnimation.value.dp),
            color = Color.White,
            fontSize = 17.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
    }
}

private fun getCustomString(context: Context, stringKey: String): String {
    // getIdentifier returns 0 when no string resource has this name, and that case yields an empty
    // string.
    val identifier = context.resources.getIdentifier(stringKey, "string", context.packageName)
    return if (identifier != 0) {
        context.getString(identifier)
    } else {
        ""
    }
}

private fun loadGreetingStrings(
    context: Context,
    greetingStrings: MutableState<List<String>>
) {
    // If the array is missing, the elvis returns early and the state keeps its previous list,
    // which is empty at first.
    greetingStrings.value = context.getStringArray("splash_texts")?.asList() ?: return
}

private fun getRandomGreetingString(
    greetingStrings: MutableState<List<String>>,
    usedStringsList: MutableState<List<Int>>
): Int {
    // Picks uniformly from 0 until size, so with 5 greetings the possible indices are 0 to 4.
    val index = (0 until greetingStrings.value.size).random()
    return if (usedStringsList.value.contains(index)) {
        // This retries until it draws an unused index. With 5 greetings and 4 used, each try
        // succeeds 1 time in 5. It ends because the caller resets the list before all indices are
        // used.
        getRandomGreetingString(greetingStrings, usedStringsList)
    } else {
        index
    }
}
