package com.tordabex.ui.screens.servers

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.tordabex.R

@Composable
fun ActivateTrialModal(
    activateTrial: () -> Unit
) {
    // Only the loading flag is read from this view model; the click itself goes through
    // activateTrial. hiltViewModel returns the instance scoped to the current ViewModelStoreOwner,
    // so the flag is shared with whoever else on that owner starts the activation.
    val viewModel: ServersViewModel = hiltViewModel()

    // The modifier order matters: background and border are drawn first, and the padding that
    // follows insets the content 10dp inside the border. With stops starting at 0.33, the first
    // third of the border stays solid cyan.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                color = Color(0xFF1C1C1C),
                shape = RoundedCornerShape(12.dp)
            )
            .border(
                width = 1.dp,
                shape = RoundedCornerShape(12.dp),
                brush = Brush.horizontalGradient(
                    colorStops = *arrayOf(
                        Pair(0.33f, Color(0xFF04CDFE)),
                        Pair(0.66f, Color(0xFF9428FF)),
                        Pair(1f, Color(0xFF9B00FF))
                    )
                )
            )
            .padding(10.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // Declared before the Column so it draws underneath the text, as a faint 10%-alpha mark in
        // the top-right corner.
        Image(
            painter = painterResource(R.drawable.ic_servers_trial_back_icon),
            contentDescription = "Trial Back Icon",
            modifier = Modifier
                .align(Alignment.TopEnd)
                .size(80.dp)
                .alpha(0.1f)
        )

        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(R.string.servers_trial_modal_header),
                color = Color(0xFFFFFFFF),
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )

            // Limited to 60% of the width, which leaves the right side free where the corner icon
            // sits.
            Text(
                text = stringResource(R.string.servers_trial_modal_desc),
                modifier = Modifier
                    .padding(top = 10.dp)
                    .fillMaxWidth(fraction = .6f),
                color = Color(0xFFFFFFFF),
                fontSize = 13.sp,
                lineHeight = 16.sp
            )

            // A transparent container and zero content padding let the inner Box's gradient fill
            // the whole button. Its 10dp shape matches the Box so the corners line up.
            Button(
                onClick = { activateTrial() },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 10.dp),
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent),
                contentPadding = PaddingValues(vertical = 0.dp, horizontal = 0.dp)
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(
                            brush = Brush.horizontalGradient(
                                colorStops = *arrayOf(
                                    Pair(0.33f, Color(0xFF04CDFE)),
                                    Pair(0.66f, Color(0xFF9428FF)),
                                    Pair(1f, Color(0xFF9B00FF))
                                )
                            ),
                            shape = RoundedCornerShape(10.dp)
                        )
                        .padding(vertical = 11.dp, horizontal = 24.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    // The flag is nullable. While it is null, nothing is drawn here and the button
                    // shows only its gradient. The content switches between the loading row and
                    // the action label with an animation.
                    AnimatedContent(
                        targetState = viewModel.activateTrialLoading,
                        content = {
                            it?.let {
                                // true shows the spinner icon with the loading text, and false
                                // shows the action text.
                                when (it) {
                                    true -> Row(
                                        modifier = Modifier.fillMaxWidth(),
                                        verticalAlignment = Alignment.CenterVertically,
                                        horizontalArrangement = Arrangement.Center
                                    ) {
                                        Image(
                                            painter = painterResource(R.drawable.ic_servers_trial_loading),
                                            contentDescription = "Loading Icon",
                                            modifier = Modifier.size(18.dp)
                                        )

                                        Spacer(Modifier.width(14.dp))

                                        Text(
                                            text = stringResource(R.string.servers_trial_modal_loading),
                                            color = Color(0xFFFFFFFF),
                                            fontSize = 15.sp,
                                            fontWeight = FontWeight.Bold
                                        )
                                    }
                                    else -> {
                                        Text(
                                            text = stringResource(R.string.servers_trial_modal_action),
                                            color = Color(0xFFFFFFFF),
                                            fontSize = 15.sp,
                                            fontWeight = FontWeight.Bold
                                        )
                                    }
                                }
                            }
                        }
                    )
                }
            }
        }
    }
}
