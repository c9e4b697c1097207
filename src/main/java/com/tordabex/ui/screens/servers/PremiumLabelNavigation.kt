package com.tordabex.ui.screens.servers

import androidx.navigation.NavController
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavOptionsBuilder

private class PremiumLabelNavigation(
    private val navController: NavController,
) : (NavOptionsBuilder) -> Unit {
    override fun invoke(builder: NavOptionsBuilder) {
        // Pops back to the graph start so screens don't stack; saveState keeps their state for
        // restoreState.
        builder.popUpTo(navController.graph.findStartDestination().id) {
            saveState = true
        }
        // Prevents a second copy when the destination is already on top.
        builder.launchSingleTop = true
        builder.restoreState = true
    }
}
