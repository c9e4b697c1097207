package com.tordabex.ui.screens.profile

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import com.tordabex.R

/**
 * No contentScale is given, so Image's default Fit applies and the logout icon can scale up to
 * fill the row.
 */
@Suppress("ktlint:standard:filename", "ClassName", "MatchingDeclarationName")
internal val ProfileScreenLambda9: @Composable (RowScope.() -> Unit) = {
            Image(
                painter = painterResource(R.drawable.ic_profile_logout),
                contentDescription = "LogOut Icon",
                modifier = Modifier.fillMaxSize(),
            )
        }
