/*
 * Runs a two-step email sign-in flow in Compose: the user types an email and asks for a code, then
 * types a four-digit code, which is submitted. EmailAuthScreen holds the step number and swaps
 * between EnterEmail and EnterCode. All three composables get EmailAuthViewModel through
 * hiltViewModel from the same ViewModelStoreOwner, so they read and drive one shared instance.
 * EnterEmail calls sendCode and reaches the code step through a callback. EnterCode updates and
 * submits the code and runs a resend countdown. EmailAuthScreen watches submitSuccess and, once it
 * is true, navigates to the profile route.
 */
package com.tordabex.ui.screens.profile.auth

import android.os.CountDownTimer
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Divider
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.tordabex.R
import com.tordabex.ui.components.ToastType
import com.tordabex.util.ext.makeAppToast

@Composable
fun EmailAuthScreen(navController: NavController) {
    // This is the same instance the two step composables receive, because none of them overrides
    // the ViewModelStoreOwner.
    val viewModel = hiltViewModel<EmailAuthViewModel>()
    val context = LocalContext.current
    // Current step: 1 shows the email form and 2 the code form. It is held only with remember, so
    // if this screen leaves composition and comes back, it starts again at step 1.
    val stage = remember { mutableStateOf(1) }

    // The null key never changes, so reset is requested exactly once, when the screen enters
    // composition, before any user input reaches the view model.
    LaunchedEffect(null) { viewModel.reset() }
    // Keyed on the flag's value, so the block reruns each time submitSuccess changes, and only the
    // change to true does anything.
    LaunchedEffect(viewModel.submitSuccess) {
        if (viewModel.submitSuccess) {
            // popUpTo PROFILE with inclusive removes the existing PROFILE entry and everything
            // above it, including this screen, before a fresh PROFILE is pushed. Back from there
            // therefore does not return to the sign-in flow.
            navController.navigate("PROFILE") {
                popUpTo("PROFILE") { inclusive = true }
            }
            val message = context.getString(R.string.email_auth_screen_enter_code_success)
            context.makeAppToast(message, ToastType.SUCCESS)
        }
    }

    // Only moves forward; nothing in this file sets the step back to 1.
    fun moveToEnterCode() { stage.value = 2 }

    // The lambda parameter shadows the outer stage state. Inside it, stage is the plain Int being
    // drawn, which during the fade is still the old value for the outgoing content.
    AnimatedContent(
        targetState = stage.value,
        transitionSpec = { fadeIn() togetherWith fadeOut() },
        label = ""
    ) { stage ->
        if (stage == 1) EnterEmail(navController, ::moveToEnterCode)
        else EnterCode(navController)
    }
}

@Composable
fun EnterCode(navController: NavController) {
    val viewModel = hiltViewModel<EmailAuthViewModel>()
    // Milliseconds left before resend is allowed; 0 means resend is open. It starts at 0 and
    // becomes nonzero only when the timer's first tick arrives.
    val countDownMillisRemaining = remember { mutableStateOf(0L) }
    // Holds the most recently created timer so that onDispose can cancel it.
    val countDownTimer = remember { mutableStateOf<CountDownTimer?>(null) }
    val requester = remember { FocusRequester() }

    // Builds a 60-second timer that ticks once a second, stores it and then starts it. Each call
    // replaces the stored reference with a new timer. It runs on entry and is also the callback
    // handed to reSendCode.
    fun startCountDown() {
        countDownTimer.value = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                countDownMillisRemaining.value = millisUntilFinished
            }

            override fun onFinish() {
                // Set to 0 explicitly because the last onTick reports a value above zero, and the
                // footer treats only exactly 0L as finished.
                countDownMillisRemaining.value = 0
            }
        }
        countDownTimer.value?.start()
    }

    // The code has just been sent when this stage appears, so resend starts out blocked for a full
    // countdown. The countdown stops when the stage is left.
    LaunchedEffect(null) { startCountDown() }
    DisposableEffect(null) { onDispose { countDownTimer.value?.cancel() } }
    // Keyed on the code text, so focus is requested on entry, while the code is empty, and again
    // whenever the code is cleared back to empty. A non-empty code leaves focus alone.
    LaunchedEffect(viewModel.code) {
        if (viewModel.code.isEmpty())
            requester.requestFocus()
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF101010))
    ) {
        // Header
        Box(
            modifier = Modifier
                .padding(start = 15.dp, top = 15.dp)
                .size(28.dp)
                .background(Color(0xFF181818), CircleShape)
                .clickable { navController.popBackStack() }
        ) {
            Image(
                painter = painterResource(R.drawable.ic_delete),
                contentDescription = "Close Icon",
                modifier = Modifier
                    .size(17.dp)
                    .align(Alignment.Center)
            )
        }
        // Body
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 150.dp)
                .padding(horizontal = 15.dp)
        ) {
            Text(
                text = stringResource(R.string.email_auth_screen_enter_code_header),
                modifier = Modifier
                    .padding(vertical = 15.dp)
                    .align(Alignment.CenterHorizontally),
                color = Color(0xFFFFFFFF),
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                lineHeight = 22.sp
            )
            Text(
                text = stringResource(R.string.email_auth_screen_enter_code_desc),
                modifier = Modifier
                    .padding(vertical = 15.dp)
                    .align(Alignment.CenterHorizontally),
                color = Color(0xFFFFFFFF),
                fontSize = 13.sp,
                textAlign = TextAlign.Center,
                lineHeight = 13.sp
            )
            // The decorationBox never calls its inner text field, so the field's own text and
            // cursor are not drawn. The four boxes below render the code, while the field still
            // takes keyboard input through focus.
            BasicTextField(
                value = viewModel.code,
                onValueChange = {
                    if (it.length > 4)
                        return@BasicTextField
                    viewModel.updateCode(it)
                    if (it.length == 4)
                        viewModel.submitCode()
                },
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .focusRequester(requester),
                enabled = !viewModel.submitCodeLoading,
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Number
                ),
                decorationBox = {
                    Row() {
                        // Box i shows the i-th character if there is one. The blue border marks
                        // the next empty slot: with the code "12", box 2 is blue and boxes 0 and 1
                        // show 1 and 2. With 4 characters, no box is highlighted.
                        repeat(4) { index ->
                            Box(
                                modifier = Modifier
                                    .padding(horizontal = 15.dp)
                                    .width(35.dp)
                                    .height(45.dp)
                                    .border(
                                        width = 1.dp,
                                        color = Color(if(viewModel.code.length == index) 0xFF1F76D2 else 0xFF1C1C1C),
                                        shape = RoundedCornerShape(10.dp)
                                    )
                            ) {
                                Text(
                                    text = if (viewModel.code.length > index)
                                        viewModel.code[index].toString() else "",
                                    modifier = Modifier.align(Alignment.Center),
                                    color = Color(0xFFFFFFFF),
                                    fontSize = 16.sp,
                                    fontWeight = FontWeight.Bold,
                                    lineHeight = 16.sp
                                )
                            }
                        }
                    }
                }
            )
        }
        // Footer
        Row(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(start = 15.dp, end = 15.dp, bottom = 15.dp),
            verticalAlignment = Alignment.Top
        ) {
            // While a submission is in flight, the resend control is replaced by a spinner and
            // status text.
            if (!viewModel.submitCodeLoading) {
                // Resend becomes clickable only at exactly 0L, which comes from either the initial
                // value or onFinish.
                if (countDownMillisRemaining.value == 0L) {
                    Text(
                        text = stringResource(R.string.email_auth_screen_enter_code_resend),
                        modifier = Modifier
                            .clickable {
                                // Skips a second resend while one is loading. startCountDown is
                                // passed as the callback, so whenever reSendCode calls it, a new
                                // 60-second wait begins.
                                if (!viewModel.reSendCodeLoading)
                                    viewModel.reSendCode(::startCountDown)
                            },
                        color = Color(0xFF1F76D2),
                        fontSize = 13.sp,
                        textAlign = TextAlign.Center,
                        lineHeight = 13.sp
                    )
                } else {
                    // Greyed-out label showing the whole seconds left, computed by integer
                    // division; for example, 42,500 ms shows as 42.
                    Text(
                        text = stringResource(R.string.email_auth_screen_enter_code_resend) +
                                "(${countDownMillisRemaining.value / 1000}с)",
                        color = Color(0xFF232323),
                        fontSize = 13.sp,
                        textAlign = TextAlign.Center,
                        lineHeight = 13.sp
                    )
                }
            } else {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    CircularProgressIndicator(
                        modifier = Modifier
                            .size(16.dp)
                            .align(Alignment.CenterVertically),
                        color = Color(0xFFFFFFFF),
                        strokeWidth = 2.dp,
                        trackColor = Color.Transparent
                    )
                    Text(
                        text = stringResource(R.string.email_auth_screen_enter_code_submiting),
                        modifier = Modifier
                            .padding(start = 10.dp),
                        color = Color(0xFFFFFFFF),
                        fontSize = 15.sp,
                        textAlign = TextAlign.Center,
                        lineHeight = 15.sp
                    )
                }
            }
        }
    }
}

@Composable
fun EnterEmail(navController: NavController, moveToEnterCode: () -> Unit) {
    val viewModel = hiltViewModel<EmailAuthViewModel>()
    // The email lives only in this composable's remembered state, not in the view model, and is
    // passed to sendCode at the moment of sending.
    val email = remember { mutableStateOf("") }
    val requester = remember { FocusRequester() }

    // Focuses the field once, when this step first appears, so the keyboard can open straight
    // away.
    LaunchedEffect(null) { requester.requestFocus() }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF101010))
    ) {
        // Header
        Box(
            modifier = Modifier
                .padding(start = 15.dp, top = 15.dp)
                .size(28.dp)
                .background(Color(0xFF181818), CircleShape)
                .clickable { navController.popBackStack() }
        ) {
            Image(
                painter = painterResource(R.drawable.ic_delete),
                contentDescription = "Close Icon",
                modifier = Modifier
                    .size(17.dp)
                    .align(Alignment.Center)
            )
        }
        // Body
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 70.dp)
                .padding(horizontal = 15.dp)
        ) {
            Image(
                painter = painterResource(R.drawable.ic_logo_with_bg),
                contentDescription = "Logo",
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .size(80.dp)
            )
            Text(
                text = stringResource(R.string.email_auth_screen_enter_email_header),
                modifier = Modifier
                    .padding(vertical = 15.dp)
                    .align(Alignment.CenterHorizontally),
                color = Color(0xFFFFFFFF),
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                lineHeight = 22.sp
            )
            Text(
                text = stringResource(R.string.email_auth_screen_enter_email_desc),
                modifier = Modifier
                    .padding(vertical = 15.dp)
                    .align(Alignment.CenterHorizontally),
                color = Color(0xFFFFFFFF),
                fontSize = 13.sp,
                textAlign = TextAlign.Center,
                lineHeight = 13.sp
            )
            Divider(
                modifier = Modifier.padding(bottom = 15.dp),
                color = Color(0x1AFFFFFF)
            )
            BasicTextField(
                value = email.value,
                onValueChange = { email.value = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(requester),
                enabled = !viewModel.sendCodeLoading,
                textStyle = TextStyle(
                    color = Color(0xFFFFFFFF),
                    fontSize = 14.sp,
                    textDecoration = TextDecoration.None,
                    lineHeight = 14.sp
                ),
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Email,
                    imeAction = ImeAction.Done
                ),
                keyboardActions = KeyboardActions(
                    onDone = {
                        viewModel.sendCode(
                            email.value,
                            { moveToEnterCode() }
                        )
                    }
                ),
                singleLine = true,
                cursorBrush = SolidColor(Color(0xFFFFFFFF)),
                decorationBox = { innerTextField ->
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(Color(0xFF181818), RoundedCornerShape(16.dp))
                            .padding(horizontal = 10.dp, vertical = 9.dp)
                    ) {
                        // While the text is empty, the placeholder takes the place of
                        // innerTextField. The real field content is composed only once something
                        // has been typed.
                        if (email.value.isEmpty()) {
                            Text(
                                text = "example@mail.com",
                                color = Color(0x4DFFFFFF),
                                fontSize = 14.sp,
                                textDecoration = TextDecoration.None,
                                lineHeight = 14.sp
                            )
                        } else {
                            innerTextField()
                        }
                    }
                }
            )
        }
        // Footer
        Row(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(start = 15.dp, end = 15.dp, bottom = 15.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Two checks apply: enabled is false while the email is empty, and the early return
            // skips a repeat sendCode while one is loading, because the button itself stays
            // enabled then.
            Button(
                onClick = {
                    if (viewModel.sendCodeLoading)
                        return@Button
                    viewModel.sendCode(
                        email.value,
                        moveToEnterCode
                    )
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 20.dp)
                    .height(42.dp),
                enabled = email.value.isNotEmpty(),
                shape = RoundedCornerShape(16.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFFFFFFFF),
                    contentColor = Color(0xFF000000),
                    disabledContainerColor = Color(0xFF1C1C1C),
                    disabledContentColor = Color(0xFF232323)
                ),
                contentPadding = PaddingValues(horizontal = 24.dp)
            ) {
                // Swaps between the spinner and the label, using AnimatedContent's default
                // transition, whenever sendCodeLoading flips.
                AnimatedContent(
                    targetState = viewModel.sendCodeLoading,
                    modifier = Modifier.fillMaxHeight(),
                    label = ""
                ) { isLoading: Boolean ->
                    // Continue button content: a spinner while loading, the label otherwise.
                    Row(
                        modifier = Modifier.fillMaxHeight(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top,
                    ) {
                        if (isLoading) {
                            CircularProgressIndicator(
                                modifier = Modifier
                                    .size(25.dp)
                                    .align(Alignment.CenterVertically),
                                color = Color.Black,
                                strokeWidth = 2.dp,
                                trackColor = Color.Transparent,
                            )
                        } else {
                            Text(
                                text = "Продолжить",
                                modifier = Modifier
                                    .align(Alignment.CenterVertically),
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Bold,
                                lineHeight = 14.sp,
                            )
                        }
                    }
                }
            }
        }
    }
}
