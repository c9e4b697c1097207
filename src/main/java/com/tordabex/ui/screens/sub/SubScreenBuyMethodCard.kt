package com.tordabex.ui.screens.sub

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tordabex.R

/**
 * RowScope receiver gives align(CenterVertically); pass it as Row content. Text lineHeight equals
 * fontSize, keeping the row about 15dp like the icon.
 */
val subScreenBuyMethodCard: @Composable RowScope.() -> Unit = {
    Image(
        modifier = Modifier
            .size(15.dp)
            .align(Alignment.CenterVertically),
        painter = painterResource(id = R.drawable.ic_sub_card),
        contentDescription = "Card Icon"
    )
    Text(
        modifier = Modifier
            .padding(start = 10.dp)
            .align(Alignment.CenterVertically),
        text = stringResource(R.string.sub_screen_buy_method_card),
        fontSize = 13.sp,
        lineHeight = 13.sp
    )
}
