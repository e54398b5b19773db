/*
 * Declares the app's fixed palette as top-level Compose Color constants in 0xAARRGGBB form.
 * Theme.kt feeds them into the Material color schemes, and screens also use them directly.
 */
package com.ralmelin.level.ui.theme

import androidx.compose.ui.graphics.Color

// Lime/Graphite palette.
val LimePrimary = Color(0xFF76FF03)
val LimePrimaryDark = Color(0xFF52C400)
val LimeOnPrimary = Color(0xFF092002)
val LimeSecondary = Color(0xFF00E676)
val LimeOnSecondary = Color(0xFF00220E)
val LimeTertiary = Color(0xFFAEEA00)

val GraphiteBackground = Color(0xFF0F1411)
val GraphiteSurface = Color(0xFF18201B)
val GraphiteSurfaceVariant = Color(0xFF232C26)
val GraphiteCard = Color(0xFF1C2520)
val GraphiteBorder = Color(0xFF2E3D33)
val GraphiteMuted = Color(0xFF6B7F72)

val TextWhite = Color(0xFFF1F6F2)
val TextSecondary = Color(0xFFA6B8AC)

/**
 * Same value as LimeSecondary, kept under a separate name.
 */
val LevelExactGreen = Color(0xFF00E676)
val LevelNearYellow = Color(0xFFFFD600)
val LevelOffGraphite = Color(0xFF819988)

// Bubble vial accents
val VialGlassDark = Color(0x3300E676)
val VialBorder = Color(0xFF435A4A)
val BubbleFill = Color(0xFFFFFFFF)
/**
 * Same RGB as LimePrimary with alpha 0x66, so it draws see-through, as VialGlassDark does with
 * alpha 0x33.
 */
val BubbleGlow = Color(0x6676FF03)
