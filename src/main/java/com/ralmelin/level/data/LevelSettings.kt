package com.ralmelin.level.data

import com.ralmelin.level.model.AngleUnit
import com.ralmelin.level.model.DampingMode

/**
 * Data model for level preferences
 */
data class LevelSettings(
    val offsetPitch: Float = 0f,
    val offsetRoll: Float = 0f,
    val isCalibrated: Boolean = false,
    val angleUnit: AngleUnit = AngleUnit.DEGREES,
    val dampingMode: DampingMode = DampingMode.BALANCED,
    val hapticEnabled: Boolean = true,
    val soundEnabled: Boolean = false,
    val precisionNoticeAcknowledged: Boolean = false
)
