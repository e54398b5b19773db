/*
 * Each mode pairs a display label with a low-pass filter weight, from 0.40 down to 0.08.
 */
package com.ralmelin.level.model

/**
 * Low-pass filter damping modes
 */
enum class DampingMode(val label: String, val alpha: Float) {
    FAST("Fast (Low Damping)", 0.40f),
    BALANCED("Balanced (Recommended)", 0.20f),
    SMOOTH("Smooth (High Viscosity)", 0.08f)
}
