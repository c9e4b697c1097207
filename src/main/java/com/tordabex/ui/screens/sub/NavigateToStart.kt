package com.tordabex.ui.screens.sub

import androidx.navigation.NavController
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavOptionsBuilder

/**
 * Pops back to the graph's start destination, so repeated calls never stack copies beyond that
 * root.
 */
fun navigateToStart(navController: NavController): NavOptionsBuilder.() -> Unit = {
    popUpTo(
        navController.graph.findStartDestination().id
    ) {
        saveState = true
    }
    // Avoid multiple copies of the same destination
    launchSingleTop = true
    // Restore state
    restoreState = true
}
