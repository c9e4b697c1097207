package com.tordabex.ui.screens.profile

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import com.tordabex.R

/**
 * ContentScale.Inside only shrinks the QR icon and never enlarges it, so a small icon keeps its
 * drawn size inside the filled row.
 */
@Suppress("ktlint:standard:filename", "ClassName", "MatchingDeclarationName")
internal val ProfileScreenLambda8: @Composable (RowScope.() -> Unit) = {
            Image(
                painter = painterResource(R.drawable.ic_profile_qrcode),
                contentDescription = "QR Icon",
                contentScale = ContentScale.Inside,
                modifier = Modifier.fillMaxSize(),
            )
        }
