package com.ralmelin.level.model

/**
 * 3 display modes for the level
 * 1. Bullseye: 2D bubble view
 * 2. Tubular: 1D spirit tube bubble alignment
 * 3. Clinometer: Numerical inclination angle display
 */
enum class LevelMode(val title: String) {
    /**
     * Declaration order matches the numbered list above, so ordinal and entries follow it.
     */
    BULLSEYE("Bullseye 2D"),
    TUBULAR("Tubular 1D"),
    CLINOMETER("Clinometer")
}
