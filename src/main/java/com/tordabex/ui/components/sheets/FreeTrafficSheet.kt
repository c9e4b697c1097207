/*
 * Renders a free-traffic info sheet for a possibly null user: heading texts, a reset-date row, a
 * gradient usage bar, used and limit figures in megabytes, and two dimmed notices stacked in one
 * column. Every figure is read from the user's freeTrafficUsed, freeTrafficLimit and
 * freeTrafficResetDate, with a null user treated as zero used against a zero limit. The reset-date
 * row appears only when usage has reached the limit, while the bar and figures always show.
 */
package com.tordabex.ui.components.sheets

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tordabex.R
import com.tordabex.model.User
import com.tordabex.util.Util
import com.tordabex.util.ext.getBottomNavHeight

/**
 * Stateless composable that reads only its argument and resources, so it recomposes whenever a
 * different user is passed in.
 */
@Composable
fun FreeTrafficSheet(
    user: User?
) {
    val context = LocalContext.current
    // The bottom padding adds the value getBottomNavHeight returns, taken as dp, so the column
    // clears that space before the regular 20 dp sides and 10 dp top and bottom padding apply.
    Column (
        modifier = Modifier
            .padding(bottom = context.getBottomNavHeight().dp)
            .padding(horizontal = 20.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(id = R.string.free_servers_info_sheet_header),
            modifier = Modifier
                .fillMaxWidth(),
            color = Color.White,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
        Text(
            text = stringResource(id = R.string.free_servers_info_sheet_text_header),
            modifier = Modifier
                .padding(top = 20.dp),
            color = Color.White,
            fontSize = 14.sp,
        )
        // Shown when the limit is at or below usage, e.g. limit 500.0 with used 500.0 shows it,
        // used 499.9 hides it; a null user gives 0.0 <= 0.0, so the row also appears then.
        if ((user?.freeTrafficLimit ?: 0.0) <= (user?.freeTrafficUsed ?: 0.0)) {
            Row (
                modifier = Modifier
                    .padding(top = 10.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Image(
                    painter = painterResource(id = R.drawable.ic_free_traffic_used),
                    contentDescription = "Traffic used icon",
                    modifier = Modifier.size(18.dp)
                )
                // Inserts the formatted reset date into the resource pattern; if
                // formatDateFromResponse yields null, an empty string is inserted instead.
                Text(
                    text = String.format(
                        stringResource(id = R.string.free_traffic_reset_date_label),
                        Util.formatDateFromResponse(user?.freeTrafficResetDate) ?: ""
                    ),
                    modifier = Modifier
                        .padding(start = 8.dp),
                    color = Color(0xFF4DB8FF),
                    fontSize = 12.sp,
                    lineHeight = 14.sp
                )
            }
        }

        // Explanatory body text drawn at half opacity beneath the optional reset row.
        Text(
            text = stringResource(id = R.string.free_servers_info_sheet_text),
            modifier = Modifier
                .padding(top = 10.dp)
                .alpha(0.5f),
            color = Color.White,
            fontSize = 12.sp,
            lineHeight = 14.sp
        )
        // Non-positive used or limit values collapse to 0F, so the bar never gets a negative
        // numerator or denominator.
        val pb = if ((user?.freeTrafficUsed ?: 0.0) > 0.0) (user?.freeTrafficUsed ?: 0.0).toFloat() else 0F
        val pbMax = if ((user?.freeTrafficLimit ?: 0.0) > 0.0) (user?.freeTrafficLimit ?: 0.0).toFloat() else 0F
        Box(
            modifier = Modifier
                .padding(top = 10.dp)
                .height(15.dp)
                .fillMaxWidth()
                .background(
                    color = Color(0x0DF5FBFF),
                    shape = RoundedCornerShape(10.dp)
                ),
            contentAlignment = Alignment.TopStart
        ) {
            // Fill fraction of the track, e.g. used 250 over limit 1000 gives 0.25, a
            // quarter-width bar; used above 0 with limit 0 gives Infinity, which the clamp below
            // turns into a full bar.
            val rawProgress = pb / pbMax
            // 0 / 0 gives NaN when there is no limit and nothing used
            val progress = if (rawProgress.isNaN()) 0F else rawProgress

            // Inner fill sized as a fraction of the track width, capped at 1F so overuse such as
            // 1200 over 1000 (1.2) still draws exactly full width.
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .fillMaxWidth(
                        if (progress > 1F) 1F else progress
                    )
                    .background(
                        brush = Brush.horizontalGradient(
                            0.0f to Color(0xFF4DB8FF),
                            0.5f to Color(0xFF853CC6),
                            1f to Color(0xFFDD5887)
                        ),
                        shape = RoundedCornerShape(5.dp)
                    )
            )
        }
        // Two equally weighted halves, each pairing a label with its megabyte value, placed under
        // the bar.
        Row (
            modifier = Modifier
                .padding(top = 5.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row (
                modifier = Modifier
                    .padding(end = 4.dp)
                    .weight(0.5f),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(id = R.string.free_servers_info_sheet_limit_left_text),
                    color = Color.White,
                    fontSize = 10.sp
                )
                // Used amount with one decimal in the default locale, e.g. 123.456 becomes 123.5
                // before the megabyte unit; a null user formats 0F as 0.0.
                Text(
                    text = String.format("%.1f", user?.freeTrafficUsed ?: 0F) + " " + stringResource(id = R.string.megabyte),
                    color = Color(0xFFDD5887),
                    fontSize = 10.sp
                )
            }
            Row (
                modifier = Modifier
                    .padding(start = 4.dp)
                    .weight(0.5f),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(id = R.string.free_servers_info_sheet_limit_right_text),
                    color = Color.White,
                    fontSize = 10.sp
                )
                // Limit amount formatted the same way as the used amount, so both sides show
                // matching precision.
                Text(
                    text = String.format("%.1f", user?.freeTrafficLimit ?: 0F) + " " + stringResource(id = R.string.megabyte),
                    color = Color(0xFFDD5887),
                    fontSize = 10.sp
                )
            }
        }
        // First footer notice, dimmed to 40% opacity with tighter line height than the body text.
        Text(
            text = stringResource(id = R.string.free_servers_info_sheet_limit_bottom_notice),
            color = Color.White,
            fontSize = 11.sp,
            lineHeight = 13.sp,
            modifier = Modifier
                .padding(top = 10.dp)
                .alpha(0.4f)
        )
        // Second footer notice, spaced only 4 dp below the first so the two read as one block.
        Text(
            text = stringResource(id = R.string.free_servers_info_sheet_limit_bottom_notice2),
            color = Color.White,
            fontSize = 11.sp,
            lineHeight = 13.sp,
            modifier = Modifier
                .padding(top = 4.dp)
                .alpha(0.4f)
        )
    }
}
