/*
 * Helpers for a Compose Android app, mostly independent of each other, covering route checks,
 * public IP lookup, layout sizes, device naming, date and byte formatting, ping timing and status
 * bar colouring. The styled-text path runs from annotatedStringResource through the
 * Resources.getText extension at the end of the file, which round-trips resource text through HTML
 * to fill format arguments. spannableStringToAnnotatedString then maps the resulting spans to
 * Compose span styles. No state is shared between the functions.
 */
package com.tordabex.util

import android.content.res.Resources
import android.os.Build
import android.text.Spanned
import android.text.SpannedString
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.Window
import android.view.WindowInsets
import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.core.text.HtmlCompat
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.tordabex.model.ServerCountry
import com.tordabex.util.ext.getBottomNavHeight
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.IOException
import java.io.InputStream
import java.net.URL
import java.net.URLConnection
import java.text.SimpleDateFormat
import java.time.Instant
import java.util.Date
import java.util.Locale
import java.util.Scanner

object Util {
    /**
     * Only the listed routes return false; every other route string, including an unknown one,
     * returns true.
     */
    fun needShowSheet(route: String): Boolean {
        return when (route) {
            "SPLASH" -> false
            "SERVERS" -> false
            "PROTOCOL" -> false
            "REFERRAL" -> false
            "NOTIFICATIONS" -> false
            "DEVICES" -> false
            "QR_AUTH" -> false
            "EMAIL_AUTH" -> false
            "FAIL_LOAD" -> false
            else -> true
        }
    }

    /**
     * Any exception, such as a timeout, an unreachable host or an empty body, makes this return an
     * empty string instead of throwing.
     */
    suspend fun getIp(): String {
        return try {
            val url = URL("https://api.ipify.org")
            // Opening the connection and reading its stream are blocking calls, so both run on the
            // IO dispatcher.
            val connection: URLConnection = withContext(Dispatchers.IO) {
                FirebasePerfUrlConnection.instrument(url.openConnection()) as URLConnection
            }
            // Set before getInputStream, which is where the connection is actually made; no read
            // timeout is set.
            connection.connectTimeout = 2000
            connection.setRequestProperty(
                "User-Agent",
                "Mozilla/5.0"
            )
            val inputStream: InputStream? = withContext(Dispatchers.IO) {
                connection.getInputStream()
            }
            // The "\A" delimiter makes next() return the whole body as one token. On an empty body
            // next() throws, which the catch turns into "".
            Scanner(inputStream, "UTF-8").useDelimiter("\\A").use { it.next() }
        } catch (e: Exception) {
            ""
        }
    }

    @Composable
    fun getBottomNavHeight(): Dp {
        // Below API 35 the height is a fixed 50 dp. From API 35 the system navigation height in
        // pixels is converted to dp and added, e.g. 126 px at density 3 gives 42 dp + 50 dp = 92
        // dp.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            50.dp
        } else {
            with(LocalDensity.current) { LocalContext.current.getBottomNavHeight().toDp() } + 50.dp
        }
    }

    @Composable
    fun annotatedStringResource(id: Int, vararg formatArgs: Any): AnnotatedString {
        val resources = LocalContext.current.resources
        // Keyed on the id and every format argument, so the text is rebuilt when any of them
        // changes. The spread arguments select the HTML-based getText extension below.
        return remember(id, *formatArgs) {
            resources.getText(id, *formatArgs).let {
                spannableStringToAnnotatedString(it)
            }
        }
    }

    @Composable
    fun annotatedStringResource(id: Int): AnnotatedString {
        val resources = LocalContext.current.resources
        return remember(id) {
            resources.getText(id).let {
                spannableStringToAnnotatedString(it)
            }
        }
    }

    /**
     * Only UnderlineSpan and StyleSpan are carried over, and every StyleSpan becomes bold whatever
     * style it holds. All other spans are dropped, and plain text gets no styles.
     */
    private fun spannableStringToAnnotatedString(text: CharSequence): AnnotatedString {
        return if (text is Spanned) {
            val ranges =
                mutableListOf<AnnotatedString.Range<SpanStyle>>()

            text.getSpans(0, text.length, UnderlineSpan::class.java).forEach { span ->
                ranges.add(
                    AnnotatedString.Range(
                        item = SpanStyle(textDecoration = TextDecoration.Underline),
                        start = text.getSpanStart(span),
                        end = text.getSpanEnd(span)
                    )
                )
            }

            text.getSpans(0, text.length, StyleSpan::class.java).forEach { span ->
                ranges.add(
                    AnnotatedString.Range(
                        item = SpanStyle(fontWeight = FontWeight.Bold),
                        start = text.getSpanStart(span),
                        end = text.getSpanEnd(span)
                    )
                )
            }

            AnnotatedString(text.toString(), spanStyles = ranges)
        } else AnnotatedString(text.toString())
    }

    fun getDeviceName(): String {
        val manufacturer: String = Build.MANUFACTURER
        val model: String = Build.MODEL

        // The check ignores case. For example, manufacturer "samsung" with model "SM-G991B" gives
        // "Samsung SM-G991B". A model that already starts with the manufacturer name is returned
        // alone, capitalized.
        return if (model.lowercase(Locale.getDefault()).startsWith(manufacturer.lowercase(Locale.getDefault()))) {
            capitalize(model)
        } else {
            capitalize(manufacturer) + " " + model
        }
    }

    /**
     * Null or empty input gives "". Only the first character changes, and only if it is not
     * already uppercase.
     */
    private fun capitalize(s: String?): String {
        if (s == null || s.isEmpty()) {
            return ""
        }
        val first = s[0]
        return if (Character.isUpperCase(first)) {
            s
        } else {
            first.uppercaseChar().toString() + s.substring(1)
        }
    }

    fun formatDateFromResponse(date: String?): String? {
        return if (date != null) {

            // Expects an ISO-8601 instant ending in Z and throws DateTimeParseException otherwise.
            // Output uses the device's default time zone and locale.
            Instant.parse(date)
                .let { instant ->
                    SimpleDateFormat(
                        "dd.MM.yyyy HH:mm",
                        Locale.getDefault()
                    ).format(
                        Date.from(instant)
                    )
                }
        } else {
            null
        }
    }

    private const val B = 1L

    private const val KB = 1024L

    private const val MB = 1048576L

    private const val GB = 1073741824L

    /**
     * Integer division truncates, e.g. 1536 gives "1 KB" and 1048575 gives "1023 KB". Values of 1
     * GB and above get a "+" suffix, and negative values fall into the "B" branch.
     */
    fun parseTotal(bytes: Long): String? {
        return if (bytes < KB) {
            "$bytes B"
        } else if (bytes < MB) {
            "${bytes / KB} KB"
        } else if (bytes < GB) {
            "${bytes / MB} MB"
        } else {
            "${bytes / GB} GB+"
        }
    }

    /**
     * Null passes through as null; any other string follows the same parsing rule as
     * formatDateFromResponse.
     */
    fun getInstantFromDateString(date: String?): Instant? {
        return date?.let {
            Instant.parse(date)
        }
    }

    /**
     * Blocks the calling thread until the ping process exits. The result is wall-clock time for
     * the whole process, including its start-up, and the exit status is not read. IOException or
     * interruption leaves the result at 0.
     */
    fun loadPing(server: ServerCountry): Int {
        var ping = 0
        val runtime = Runtime.getRuntime()
        try {
            val startMillis = System.currentTimeMillis()

            val ipProcess: Process =
                runtime.exec(arrayOf("/system/bin/ping", "-c", "1", server.pingAddress))
            ipProcess.waitFor()
            // The process has ended: release it and its streams.
            ipProcess.destroy()

            // Elapsed time of the ping process in milliseconds
            val elapsedMillis = System.currentTimeMillis() - startMillis

            ping = elapsedMillis.toInt()
        } catch (e: IOException) {
        } catch (e: InterruptedException) {
        }

        return ping
    }

}

/**
 * From API 35 the decor view paints the colour itself and is padded down by the status bar inset.
 * This listener replaces any earlier one on the decor view.
 */
fun setStatusBarColor(window: Window, color: Int) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
        window.statusBarColor = color
    } else {
        window.decorView.setOnApplyWindowInsetsListener { view, insets ->
            val innerPadding = insets.getInsets(
                WindowInsets.Type.statusBars(),
            )

            view.setBackgroundColor(color)
            view.setPadding(0, innerPadding.top, 0, 0)

            // Returned unconsumed so child views still receive the same insets.
            insets
        }
    }
}

/**
 * toHtml wraps text in an outer paragraph tag, which is stripped here so the result can be
 * embedded in other HTML. If the marker is absent, substringAfter keeps the whole string.
 */
fun Spanned.toHtmlWithoutParagraphs(): String {
    return HtmlCompat.toHtml(this, HtmlCompat.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE)
        .substringAfter("<p dir=\"ltr\">")
        .substringBeforeLast("</p>")
}

/**
 * Resource text becomes HTML, its format placeholders are filled with args, then the result is
 * parsed back. Spanned args are converted to HTML so their styling survives; other args are
 * inserted as-is and any markup in them is parsed.
 */
fun Resources.getText(@StringRes id: Int, vararg args: Any): CharSequence {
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
