/*
 * Shows a list of HTML info screens as horizontally swipeable full-screen pages, each rendered in
 * its own WebView, with a close icon in the top-right corner that calls onHide. Whenever the
 * visible page changes, that screen's id is passed to InfoScreenViewModel so the view is reported.
 * The container is padded at the bottom by the navigation bar height so pages are not drawn under
 * it.
 */
package com.tordabex.ui.components.sheets

import android.util.Base64
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.hilt.navigation.compose.hiltViewModel
import com.tordabex.R
import com.tordabex.model.InfoScreen
import com.tordabex.util.ext.getBottomNavHeight

@Composable
fun InfoScreenSheet(screens: List<InfoScreen>, onHide: () -> Unit) {
    val context = LocalContext.current
    // The page count is read through a lambda, so the pager follows the current size of screens.
    val pagerState = rememberPagerState(pageCount = { screens.size })
    val vm = hiltViewModel<InfoScreenViewModel>()

    // Keyed on the current page, this effect runs once on first composition for page 0 and again
    // on every page change, so swiping back to a page reports it again.
    LaunchedEffect(pagerState.currentPage) { vm.viewInfoScreen(screens[pagerState.currentPage].id) }

    Box(modifier = Modifier
        .fillMaxSize()
        .padding(bottom = context.getBottomNavHeight().dp)
    ) {
        HorizontalPager(
            state = pagerState
        ) { page ->
            AndroidView(
                factory = { context ->
                    WebView(context).apply {
                        layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        // Setting a plain WebViewClient makes link taps load inside this WebView
                        // rather than opening an external browser.
                        webViewClient = WebViewClient()

                        // Base64 encoding keeps loadData from reading characters such as '#' or
                        // '%' as URL syntax; toByteArray encodes as UTF-8, matching the declared
                        // charset.
                        val htmlContentBase64 = Base64.encodeToString(
                            screens[page].content.toByteArray(),
                            Base64.DEFAULT
                        )
                        // The HTML is loaded only here, when the view is created; the empty update
                        // block leaves it as loaded on recomposition.
                        loadData(htmlContentBase64, "text/html; charset=utf-8", "base64")
                    }
                },
                update = {
                }
            )
        }
        // Declared after the pager in the Box, so the icon is drawn on top of the pages.
        Image(
            painter = painterResource(R.drawable.ic_delete),
            contentDescription = "Exit icon",
            modifier = Modifier
                .padding(top = 10.dp, end = 10.dp)
                .align(Alignment.TopEnd)
                .clickable {
                    onHide()
                },
        )
    }
}
