/*
 * Combines tilt sensor samples and stored level settings into one observable UI state. Settings
 * from the repository are copied into the state, and sensor callbacks started in onResume keep the
 * raw pitch and roll and rebuild the shown reading with the current calibration. Hold and mode
 * change the state directly. Other actions write to the repository, and their result returns
 * through the settings collector. Listening starts in onResume and stops in onPause and onCleared.
 */
package com.ralmelin.level.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralmelin.level.data.LevelPreferencesRepository
import com.ralmelin.level.model.AngleUnit
import com.ralmelin.level.model.DampingMode
import com.ralmelin.level.model.LevelMode
import com.ralmelin.level.model.LevelReading
import com.ralmelin.level.sensor.LevelSensorManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class LevelViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = LevelPreferencesRepository(application)
    private val sensorManager = LevelSensorManager(application)

    private val _uiState = MutableStateFlow(
        LevelUiState(
            sensorName = sensorManager.sensorName,
            isSensorAvailable = sensorManager.isSensorAvailable
        )
    )
    val uiState: StateFlow<LevelUiState> = _uiState.asStateFlow()

    // Raw pitch/roll values (absolute, without calibration offset).
    private var rawPitch = 0f
    private var rawRoll = 0f
    private var hasSample = false

    init {
        // Observe persisted settings and sync to UI state.
        viewModelScope.launch {
            repository.settingsFlow.collectLatest { settings ->
                _uiState.update { it.copy(settings = settings) }
                // Damping reaches the sensor manager here, not in setDampingMode, so the stored
                // value also applies when the settings are first read.
                sensorManager.dampingAlpha = settings.dampingMode.alpha
                // Also refresh displayed reading to apply updated calibration offsets, once there
                // is a sample: before it, 0,0 would read as level.
                if (hasSample) updateReading(rawPitch, rawRoll)
            }
        }
    }

    fun onResume() {
        // The raw values are stored before the reading is built, so calibration and later settings
        // changes use the latest sample.
        sensorManager.startListening { pitch, roll ->
            rawPitch = pitch
            rawRoll = roll
            hasSample = true
            updateReading(pitch, roll)
        }
        // The sensor fields are read again on each resume, not only when the state is first built.
        _uiState.update { it.copy(isSensorAvailable = sensorManager.isSensorAvailable, sensorName = sensorManager.sensorName) }
    }

    fun onPause() {
        sensorManager.stopListening()
    }

    private fun updateReading(pitch: Float, roll: Float) {
        val settings = _uiState.value.settings
        // The offsets count only when isCalibrated is set; otherwise 0 is passed for both angles.
        val offsetPitch = if (settings.isCalibrated) settings.offsetPitch else 0f
        val offsetRoll = if (settings.isCalibrated) settings.offsetRoll else 0f
        val reading = LevelReading.create(pitch, roll, offsetPitch, offsetRoll)
        // liveReading keeps updating during hold. Only holdReading stays fixed.
        _uiState.update { it.copy(liveReading = reading) }

        // Haptic/sound level feedback is skipped while hold is active
        if (!_uiState.value.isHold) {
            sensorManager.triggerLevelFeedback(
                hapticEnabled = settings.hapticEnabled,
                soundEnabled = settings.soundEnabled,
                isLevel = reading.isLevel
            )
        }
    }

    // ── Public actions ──────────────────────────────────────────────────────

    fun toggleHold() {
        _uiState.update {
            // Engaging hold copies liveReading at that moment, and later sensor updates leave it
            // alone. Releasing hold clears it.
            if (it.isHold) it.copy(isHold = false, holdReading = null)
            else it.copy(isHold = true, holdReading = it.liveReading)
        }
    }

    fun calibrateCurrentAsZero() {
        viewModelScope.launch {
            // Stores the uncalibrated angles as the new offsets, which are still 0 and 0 before
            // the first sample. The display changes once the settings flow emits.
            repository.setCalibration(rawPitch, rawRoll)
        }
    }

    fun resetCalibration() {
        viewModelScope.launch {
            repository.resetCalibration()
        }
    }

    fun selectMode(mode: LevelMode) {
        // The mode is kept only in memory and is never written to the repository.
        _uiState.update { it.copy(activeMode = mode) }
    }

    fun setAngleUnit(unit: AngleUnit) {
        viewModelScope.launch { repository.setAngleUnit(unit) }
    }

    fun setDampingMode(damping: DampingMode) {
        viewModelScope.launch { repository.setDampingMode(damping) }
    }

    fun toggleHaptic() {
        viewModelScope.launch {
            // Flips the value mirrored in the UI state, so true writes false. The state changes
            // only when the settings flow emits.
            repository.setHapticEnabled(!_uiState.value.settings.hapticEnabled)
        }
    }

    fun toggleSound() {
        viewModelScope.launch {
            repository.setSoundEnabled(!_uiState.value.settings.soundEnabled)
        }
    }

    fun acknowledgePrecisionNotice() {
        viewModelScope.launch {
            repository.setPrecisionNoticeAcknowledged(true)
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Stops the sensor here as well, so no listener outlives the view model.
        sensorManager.stopListening()
    }
}
