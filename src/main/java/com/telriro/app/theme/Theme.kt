/*
 * Wraps content in MaterialTheme with a single dark color scheme built from the palette constants
 * and the app Typography; there is no light scheme and no check of the system dark-mode setting.
 */
package com.telriro.app.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// Dark-only color scheme
private val TelriRoDarkColorScheme: ColorScheme = darkColorScheme(
    primary = TelriRoBlue,
    onPrimary = Color.White,
    primaryContainer = TelriRoBlueDark,
    onPrimaryContainer = Color.White,
    secondary = TelriRoCyan,
    onSecondary = DarkBackground,
    background = DarkBackground,
    onBackground = DarkTextPrimary,
    surface = DarkSurface,
    onSurface = DarkTextPrimary,
    surfaceVariant = DarkSurfaceVariant,
    onSurfaceVariant = DarkTextSecondary,
    outline = DarkBorder,
)

@Composable
fun TelriRoTheme(content: @Composable () -> Unit) {
    // Every composable inside content reads its colors and text styles from this MaterialTheme.
    MaterialTheme(
        colorScheme = TelriRoDarkColorScheme,
        typography = Typography,
        content = content,
    )
}
