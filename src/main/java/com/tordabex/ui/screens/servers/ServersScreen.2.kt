package com.tordabex.ui.screens.servers

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.tordabex.ui.screens.failstart.FailStartScreen
import androidx.compose.runtime.collectAsState

// Shows the servers content once loading succeeded and the fail-start view once it failed;
// while the load state is still unknown (null) neither is shown.
@Composable
fun ServersScreen(
    navController: NavController
) {
    val vm: ServersViewModel = hiltViewModel()
    // Starting at null keeps both panes hidden until the flow's first value, so neither flashes
    // before the load result is known.
    val failLoad by vm.failLoad.collectAsState(initial = null)
    Box(modifier = Modifier
        .fillMaxSize()
        .background(Color(0xFF101010))) {
        // Both panes are stacked in one Box, so a state change cross-fades them. Comparing with
        // true and false keeps null out of both.
        AnimatedVisibility(
            visible = failLoad == false,
            enter = fadeIn(),
            exit = fadeOut(),
            label = ""){
            ServersScreenContent(navController)
        }
        AnimatedVisibility(visible = failLoad == true,
            enter = fadeIn(),
            exit = fadeOut(),
            label = ""){
            FailStartScreen(vm::retry)
        }
    }
}
