package com.tordabex.ui.screens.profile

import androidx.navigation.NavController
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavOptionsBuilder

internal class ProfileInfoNavOptions(
    private val navController: NavController,
) : (NavOptionsBuilder) -> Unit {
    override fun invoke(navOptions: NavOptionsBuilder) {
        // Pops back to the graph's start, saving the popped screens' state.
        navOptions.popUpTo(navController.graph.findStartDestination().id) {
            saveState = true
        }
        // Prevents stacking a duplicate copy and restores state saved earlier.
        navOptions.launchSingleTop = true
        navOptions.restoreState = true
    }
}
