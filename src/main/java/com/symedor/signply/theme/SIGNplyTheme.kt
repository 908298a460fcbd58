/*
 * Defines the app's Material3 theme from two fixed colour schemes. It picks the dark scheme when
 * asked to, or by default when the system is in dark mode.
 */
package com.symedor.signply.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Roles not set here keep the Material3 light defaults. Each on* colour is drawn over its paired
 * role, such as text on primary.
 */
private val LightColors = lightColorScheme(
    primary = Color(0xFF1565C0),
    onPrimary = Color.White,
    secondary = Color(0xFF00897B),
    onSecondary = Color.White,
    background = Color.White,
    onBackground = Color(0xFF1B1B1F),
    surface = Color.White,
    onSurface = Color(0xFF1B1B1F),
    error = Color(0xFFB3261E),
    onError = Color.White
)

/**
 * The dark counterpart uses lighter primaries with dark on* colours, so content stays readable on
 * the dark background.
 */
private val DarkColors = darkColorScheme(
    primary = Color(0xFF90CAF9),
    onPrimary = Color(0xFF0D2A4A),
    secondary = Color(0xFF80CBC4),
    onSecondary = Color(0xFF00332E),
    background = Color(0xFF121212),
    onBackground = Color(0xFFE6E1E5),
    surface = Color(0xFF1E1E1E),
    onSurface = Color(0xFFE6E1E5),
    error = Color(0xFFF2B8B5),
    onError = Color(0xFF601410)
)

/** The app's Material3 theme: plain light and dark colour schemes. */
@Composable
fun SIGNplyTheme(darkTheme: Boolean = isSystemInDarkTheme(), content: @Composable () -> Unit) {
    // An explicit darkTheme argument overrides the system setting.
    MaterialTheme(colorScheme = if (darkTheme) DarkColors else LightColors, content = content)
}
