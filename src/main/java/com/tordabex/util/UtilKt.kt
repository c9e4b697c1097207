package com.tordabex.util

import android.content.res.Resources
import android.os.Build
import android.text.Spanned
import android.text.SpannedString
import android.view.Window
import android.view.WindowInsets
import androidx.annotation.StringRes
import androidx.core.text.HtmlCompat

fun setStatusBarColor(window: Window, color: Int) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
        window.statusBarColor = color
    } else {
        // From API 35 the window is edge to edge, so the decor view is painted and padded below
        // the status bar instead.
        window.decorView.setOnApplyWindowInsetsListener { view, insets ->
            val innerPadding = insets.getInsets(
                WindowInsets.Type.statusBars(),
            )

            view.setBackgroundColor(color)
            view.setPadding(0, innerPadding.top, 0, 0)

            // Returned unconsumed so child views still receive the insets.
            insets
        }
    }
}

fun Spanned.toHtmlWithoutParagraphs(): String {
    // toHtml wraps text in a paragraph tag; stripping it lets the fragment be spliced into a
    // format string.
    return HtmlCompat.toHtml(this, HtmlCompat.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE)
        .substringAfter("<p dir=\"ltr\">")
        .substringBeforeLast("</p>")
}

fun Resources.getText(@StringRes id: Int, vararg args: Any): CharSequence {
    // Round-tripping through HTML keeps styling from the resource and from Spanned args across
    // String.format.
    return SpannedString(
        getText(id)
    ).toHtmlWithoutParagraphs().let { htmlString ->
        String.format(
            htmlString,
            *args.map { arg ->
                when (arg) {
                    is Spanned -> arg.toHtmlWithoutParagraphs()
                    else -> arg
                }
            }
                .toTypedArray()
        )
    }
        .run {
            HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_LEGACY)
        }
}
