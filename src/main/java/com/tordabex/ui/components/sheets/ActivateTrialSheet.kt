/*
 * Renders the content of a trial offer sheet: a centered header, a dimmed description, an accept
 * button and a cancel link, all in one padded column. The accept button passes cb to the view
 * model, which calls it only after activation succeeds. The cancel link calls onClose directly and
 * never touches the view model.
 */
package com.tordabex.ui.components.sheets

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.tordabex.R
import com.tordabex.util.ext.getBottomNavHeight

@Composable
fun ActivateTrialSheet(cb: () -> Unit, onClose: () -> Unit) {
    // hiltViewModel() returns the same instance across recompositions for the current
    // ViewModelStoreOwner, so every tap reaches one view model.
    val model: ActivateTrialSheetViewModel = hiltViewModel()
    // The context is used only to read the bottom navigation height below.
    val context = LocalContext.current

    // The first padding applies the number from getBottomNavHeight as dp, and the second adds 20dp
    // on each side and 10dp top and bottom on top of it. A nav height of 48 therefore gives a
    // bottom inset of 58dp.
    Column(
        modifier = Modifier
            .padding(bottom = context.getBottomNavHeight().dp)
            .padding(horizontal = 20.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(R.string.activate_trial_header),
            modifier = Modifier
                .fillMaxWidth(),
            color = Color(0xFFFFFFFF),
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
        // alpha(0.4F) dims the whole text, so the white description shows at 40% opacity.
        Text(
            text = stringResource(R.string.activate_trial_desc),
            modifier = Modifier
                .padding(top = 25.dp)
                .fillMaxWidth()
                .alpha(0.4F),
            color = Color(0xFFFFFFFF),
            fontSize = 13.sp,
            lineHeight = 15.sp,
            textAlign = TextAlign.Center
        )

        // The click forwards cb unchanged. Whatever follows acceptance is left to cb, which runs
        // only when activation succeeds.
        Button(
            onClick = {
                model.activateTrial(cb)
            },
            modifier = Modifier
                .padding(top = 25.dp),
            shape = RoundedCornerShape(13.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = Color(0x1A2DB5FF)
            ),
            contentPadding = PaddingValues(
                horizontal = 25.dp,
                vertical = 12.dp
            ),
            content = {
                // Filling the row width lets TextAlign.Center center the label across the whole button.
                Text(text = stringResource(
                    R.string.activate_trial_accept
                ), modifier = Modifier.fillMaxWidth(), color = Color(0xFF2DB5FF), fontSize = 15.sp, textAlign = TextAlign.Center)
            }
        )

        // The Column aligns children to Start, so this link needs its own align override to sit
        // centered. clickable covers only the text's own bounds.
        Text(
            text = stringResource(R.string.activate_trial_cancel),
            modifier = Modifier
                .padding(top = 15.dp)
                .align(Alignment.CenterHorizontally)
                .clickable {
                    // Cancelling sends no request and logs no events, since the view model is not
                    // called.
                    onClose()
                },
            color = Color(0xFFB3331E),
            fontSize = 14.sp,
            textAlign = TextAlign.Center
        )
    }
}
