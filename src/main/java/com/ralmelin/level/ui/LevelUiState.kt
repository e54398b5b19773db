package com.ralmelin.level.ui

import com.ralmelin.level.data.LevelSettings
import com.ralmelin.level.model.LevelMode
import com.ralmelin.level.model.LevelReading

/**
 * Represents state of UI elements.
 */
data class LevelUiState(
    val liveReading: LevelReading = LevelReading(),
    val isHold: Boolean = false,
    val holdReading: LevelReading? = null,
    val settings: LevelSettings = LevelSettings(),
    val activeMode: LevelMode = LevelMode.BULLSEYE,
    val sensorName: String = "Detecting Sensors...",
    val isSensorAvailable: Boolean = true
) {
    // Reading to display depending on whether HOLD is active or not
    val displayReading: LevelReading
        get() = if (isHold && holdReading != null) holdReading else liveReading
}
