/*
 * Defines the fixed ARGB color constants for the app's dark palette; Theme.kt maps them into the
 * Material color scheme, and the WebView screen also uses some directly.
 */
package com.telriro.app.theme

import androidx.compose.ui.graphics.Color

// TelriRo Brand Colors
val TelriRoBlue = Color(0xFF2563EB)
val TelriRoBlueDark = Color(0xFF1D4ED8)
val TelriRoCyan = Color(0xFF38BDF8)
val TelriRoGreen = Color(0xFF10B981)
val TelriRoWarning = Color(0xFFF59E0B)

// Dark theme backgrounds and text
val DarkBackground = Color(0xFF0B0F19)
val DarkSurface = Color(0xFF111827)
val DarkSurfaceVariant = Color(0xFF1E293B)
val DarkTextPrimary = Color(0xFFF8FAFC)
val DarkTextSecondary = Color(0xFF94A3B8)
val DarkBorder = Color(0xFF334155)
