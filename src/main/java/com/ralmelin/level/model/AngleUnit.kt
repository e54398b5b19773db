/*
 * Converts a tilt given in degrees into display text for one of five units. Each constant carries
 * a label and a symbol, and format picks its branch by the constant it is called on.
 */
package com.ralmelin.level.model

import kotlin.math.sin
import kotlin.math.tan

/**
 * Supported inclination measurement units
 */
enum class AngleUnit(val label: String, val symbol: String) {
    DEGREES("Degrees", "°"),
    PERCENT_SLOPE("Slope %", "%"),
    MM_PER_METER("Pitch (mm/m)", " mm/m"),
    INCH_PER_FOOT("Pitch (in/ft)", " in/ft"),
    RADIANS("Radians", " rad");

    /**
     * Format the degree tilt value dynamically into the target unit representation
     */
    fun format(degrees: Float): String {
        return when (this) {
            // Locale.US keeps a dot as the decimal separator whatever the device locale is.
            DEGREES -> String.format(java.util.Locale.US, "%.1f°", degrees)
            PERCENT_SLOPE -> {
                // slope % = tan(angle in radians) * 100
                val rad = Math.toRadians(degrees.toDouble())
                val pct = tan(rad) * 100.0
                String.format(java.util.Locale.US, "%.1f%%", pct)
            }
            MM_PER_METER -> {
                // sin(angle in radians) * 1000
                val rad = Math.toRadians(degrees.toDouble())
                // This unit uses sine, not tangent. At 45° it prints 707 mm/m, while the
                // tangent-based inch branch prints 12.00 in/ft.
                val mmPerM = sin(rad) * 1000.0
                String.format(java.util.Locale.US, "%.0f mm/m", mmPerM)
            }
            INCH_PER_FOOT -> {
                // tan(angle in radians) * 12
                val rad = Math.toRadians(degrees.toDouble())
                val inPerFt = tan(rad) * 12.0
                String.format(java.util.Locale.US, "%.2f in/ft", inPerFt)
            }
            RADIANS -> {
                val rad = Math.toRadians(degrees.toDouble())
                String.format(java.util.Locale.US, "%.3f rad", rad)
            }
        }
    }
}
