/*
 * Builds the app's font family from five bundled weights, then a Material 3 Typography that keeps
 * each default style's size, line height and spacing and only replaces its font family. Compose's
 * font matching serves a weight that is not listed, such as SemiBold, from the nearest of the
 * five.
 */
package com.tordabex.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import com.tordabex.R

/**
 * The app's font in the five weights of R.font.sf_*.
 */
val SfFontFamily = FontFamily(
    Font(R.font.sf_thin, FontWeight.Thin),
    Font(R.font.sf_light, FontWeight.Light),
    Font(R.font.sf_regular, FontWeight.Normal),
    Font(R.font.sf_medium, FontWeight.Medium),
    Font(R.font.sf_bold, FontWeight.Bold)
)

/**
 * Created once from Material 3's defaults. Each of the fifteen styles below is a copy of the
 * matching default with only fontFamily changed, so they follow the library's metrics.
 */
private val DefaultTypography = Typography()

/**
 * Material 3's default text styles set in SfFontFamily.
 */
val Typography = Typography(
    displayLarge = DefaultTypography.displayLarge.copy(fontFamily = SfFontFamily),
    displayMedium = DefaultTypography.displayMedium.copy(fontFamily = SfFontFamily),
    displaySmall = DefaultTypography.displaySmall.copy(fontFamily = SfFontFamily),
    headlineLarge = DefaultTypography.headlineLarge.copy(fontFamily = SfFontFamily),
    headlineMedium = DefaultTypography.headlineMedium.copy(fontFamily = SfFontFamily),
    headlineSmall = DefaultTypography.headlineSmall.copy(fontFamily = SfFontFamily),
    titleLarge = DefaultTypography.titleLarge.copy(fontFamily = SfFontFamily),
    titleMedium = DefaultTypography.titleMedium.copy(fontFamily = SfFontFamily),
    titleSmall = DefaultTypography.titleSmall.copy(fontFamily = SfFontFamily),
    bodyLarge = DefaultTypography.bodyLarge.copy(fontFamily = SfFontFamily),
    bodyMedium = DefaultTypography.bodyMedium.copy(fontFamily = SfFontFamily),
    bodySmall = DefaultTypography.bodySmall.copy(fontFamily = SfFontFamily),
    labelLarge = DefaultTypography.labelLarge.copy(fontFamily = SfFontFamily),
    labelMedium = DefaultTypography.labelMedium.copy(fontFamily = SfFontFamily),
    labelSmall = DefaultTypography.labelSmall.copy(fontFamily = SfFontFamily)
)
