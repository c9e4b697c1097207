/*
 * Builds the content of a bottom sheet that lists likely causes of connection trouble and offers a
 * button for contacting support. ConnectionProblemSheet stacks a centered title, four ProblemRow
 * entries (icon, bold header, dimmed body text) and a full-width button, all with text from string
 * resources. ProblemRow owns the shared row layout and a default top gap, and callers may add
 * spacing through its modifier. The button opens a support address through the Compose URI
 * handler. Neither function holds state, so every recomposition rebuilds the same layout from
 * resources.
 */
package com.tordabex.ui.screens.home

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tordabex.R
import com.tordabex.util.ext.getBottomNavHeight

@Composable
fun ConnectionProblemSheet() {
    // The context is needed only to compute the bottom navigation height for the outer padding.
    val context = LocalContext.current
    // The handler is read during composition because composition locals cannot be read inside the
    // onClick lambda, which only captures the handler.
    val uriHandler = LocalUriHandler.current
    // Bottom padding of getBottomNavHeight() (converted to dp) keeps the last content above the
    // bottom navigation. The 20/10dp padding is applied inside that.
    Column(
        modifier = Modifier
            .padding(bottom = context.getBottomNavHeight().dp)
            .padding(
                horizontal = 20.dp,
                vertical = 10.dp
            )
    ) {
        //Заголовок
        Text(
            text = stringResource(R.string.report_problem),
            color = Color.White,
            modifier = Modifier.fillMaxWidth(),
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            fontSize = 16.sp
        )
        //Проблема, вызванная подключением/интернет соединением
        ProblemRow(
            header = stringResource(R.string.connection_problem_connection_header),
            text = stringResource(R.string.connection_problem_connection_text),
            icon = painterResource(R.drawable.ic_connect_problem_network),
            modifier = Modifier.padding(top = 35.dp)
        )
        //Проблема, вызванная возможным конфликтом приложения
        ProblemRow(
            header = stringResource(R.string.connection_problem_conflict_header),
            text = stringResource(R.string.connection_problem_conflict_text),
            icon = painterResource(R.drawable.ic_connect_problem_app_badge)
        )
        //Проблема равная большой загрузке серверов
        ProblemRow(
            header = stringResource(R.string.connection_problem_load_header),
            text = stringResource(R.string.connection_problem_load_text),
            icon = painterResource(R.drawable.ic_connect_problem_wifi)
        )
        //Рекомендации
        ProblemRow(
            header = stringResource(R.string.connection_problem_recommendations_header),
            text = stringResource(R.string.connection_problem_recommendation_text),
            icon = painterResource(R.drawable.ic_connect_problem_info)
        )
        //Кнопка отправки сообщения
        Button(
            onClick = { uriHandler.openUri("https://vpn-service.example/support/message") },
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 40.dp),
            contentPadding = PaddingValues(horizontal = 24.dp, vertical = 11.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = Color(0xFF2C2C2C)
            ),
            shape = RoundedCornerShape(10.dp)
        ) {
            // Content of the "connection problem" button: icon followed by the label
            Image(
                painter = painterResource(R.drawable.ic_connect_problem_octagon),
                contentDescription = "Connect Problem Button Icon",
                modifier = Modifier.size(16.dp),
            )
            // The button's content slot lays out its children in a row, so the start padding sets
            // the 8dp gap after the 16dp icon.
            Text(
                text = stringResource(R.string.connection_problem_write),
                color = Color.White,
                modifier = Modifier.padding(start = 8.dp),
                fontSize = 13.sp,
            )
        }
    }
}

/**
 * Draws one cause entry, with the icon on the left and the header and body text stacked on the
 * right, both aligned to the top. The text comes in already resolved, so the caller decides which
 * resources to use.
 */
@Composable
fun ProblemRow(
    header: String,
    text: String,
    icon: Painter,
    modifier: Modifier = Modifier
) {
    // The default 15dp top padding is applied first and the caller's modifier is chained after it
    // with then, so both add up. For the first row, 15dp plus the caller's 35dp gives a 50dp gap
    // below the title. Rows that pass no modifier get only the 15dp.
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
        modifier = Modifier
            .padding(top = 15.dp)
            .then(modifier)
    ) {
        // The 26dp size is fixed, so icons of any intrinsic size line up in one column.
        Image(
            painter = icon,
            contentDescription = "Problem Icon",
            modifier = Modifier.size(26.dp)
        )
        // The 10dp start padding separates the text column from the icon. The column is measured
        // after the icon and gets the remaining width, so long body text wraps inside it.
        Column(
            modifier = Modifier.padding(
                start = 10.dp
            ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = header,
                color = Color.White,
                fontWeight = FontWeight.Bold,
                fontSize = 15.sp
            )
            // The 0.6 alpha dims the body text relative to the full-white header, and the 7dp top
            // padding separates the two. A 15sp line height on 12sp text keeps wrapped lines
            // tight.
            Text(
                text = text,
                color = Color.White,
                fontSize  = 12.sp,
                modifier = Modifier
                    .padding(top = 7.dp)
                    .alpha(0.6f),
                lineHeight = 15.sp
            )
        }
    }
}
