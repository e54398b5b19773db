/*
 * Builds Material 3 color schemes from the palette and wraps content in MaterialTheme. Roles left
 * out of a scheme keep whatever darkColorScheme or lightColorScheme supplies by default. AppTheme
 * is the entry point: composables placed inside it read colors through MaterialTheme.colorScheme.
 */
package com.ralmelin.level.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * primaryContainer is a literal dark green rather than a palette constant. outline and
 * outlineVariant share GraphiteBorder, so both border roles render the same.
 */
private val DarkColorScheme = darkColorScheme(
    primary = LimePrimary,
    onPrimary = LimeOnPrimary,
    primaryContainer = Color(0xFF1D3B10),
    onPrimaryContainer = LimePrimary,
    secondary = LimeSecondary,
    onSecondary = LimeOnSecondary,
    background = GraphiteBackground,
    onBackground = TextWhite,
    surface = GraphiteSurface,
    onSurface = TextWhite,
    surfaceVariant = GraphiteSurfaceVariant,
    onSurfaceVariant = TextSecondary,
    outline = GraphiteBorder,
    outlineVariant = GraphiteBorder
)

/**
 * Primary uses LimePrimaryDark instead of LimePrimary, and most other roles are literals that are
 * not in the palette.
 */
private val LightColorScheme = lightColorScheme(
    primary = LimePrimaryDark,
    onPrimary = Color.White,
    primaryContainer = Color(0xFFE2F9D6),
    onPrimaryContainer = Color(0xFF103600),
    secondary = Color(0xFF00A352),
    onSecondary = Color.White,
    background = Color(0xFFF7FAF7),
    onBackground = Color(0xFF131814),
    surface = Color(0xFFFFFFFF),
    onSurface = Color(0xFF131814),
    surfaceVariant = Color(0xFFE6EEE7),
    onSurfaceVariant = Color(0xFF455448),
    outline = Color(0xFFBDC7BE),
    outlineVariant = Color(0xFFD6DFD7)
)

/**
 * darkTheme defaults to the system setting, read through isSystemInDarkTheme when the default is
 * evaluated during composition.
 */
@Composable
fun AppTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    // The dark scheme is always applied, whatever darkTheme says.
    // Only colors are overridden here, so typography and shapes stay at MaterialTheme defaults.
    MaterialTheme(
        colorScheme = DarkColorScheme,
        content = content
    )
}
