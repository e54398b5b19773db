/*
 * Keeps the level's settings in a preferences DataStore and exposes them as a single flow of
 * LevelSettings. The settings cover calibration offsets, angle unit, damping mode, haptic and
 * sound toggles, and whether the precision notice was acknowledged. Each setter suspends while it
 * writes its keys in one edit. Callers see the result by collecting settingsFlow, which re-emits
 * after writes. Missing or unreadable values fall back to defaults.
 */
package com.ralmelin.level.data

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.ralmelin.level.model.AngleUnit
import com.ralmelin.level.model.DampingMode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The delegate makes one store per process for this file name, so every repository instance shares
 * it; a second DataStore on the same file is an error.
 */
internal val Context.dataStore by preferencesDataStore(name = "level_settings")

class LevelPreferencesRepository(private val context: Context) {

    private object Keys {
        val OFFSET_PITCH = floatPreferencesKey("offset_pitch")
        val OFFSET_ROLL = floatPreferencesKey("offset_roll")
        val IS_CALIBRATED = booleanPreferencesKey("is_calibrated")
        val ANGLE_UNIT = stringPreferencesKey("angle_unit")
        val DAMPING_MODE = stringPreferencesKey("damping_mode")
        val HAPTIC_ENABLED = booleanPreferencesKey("haptic_enabled")
        val SOUND_ENABLED = booleanPreferencesKey("sound_enabled")
        val PRECISION_NOTICE = booleanPreferencesKey("precision_notice_ack")
    }

    // Unset keys read as defaults: zero offsets, not calibrated, degrees, balanced damping,
    // haptics on, sound off and the notice not acknowledged.
    val settingsFlow: Flow<LevelSettings> = context.dataStore.data.map { prefs ->
        val savedAngleUnit = prefs[Keys.ANGLE_UNIT] ?: AngleUnit.DEGREES.name
        val savedDampingMode = prefs[Keys.DAMPING_MODE] ?: DampingMode.BALANCED.name

        // Enums are stored by name, and valueOf throws on a name with no matching constant. The
        // catch then yields the default, so a stale stored name reads as DEGREES or BALANCED.
        LevelSettings(
            offsetPitch = prefs[Keys.OFFSET_PITCH] ?: 0f,
            offsetRoll = prefs[Keys.OFFSET_ROLL] ?: 0f,
            isCalibrated = prefs[Keys.IS_CALIBRATED] ?: false,
            angleUnit = try { AngleUnit.valueOf(savedAngleUnit) } catch (e: Exception) { AngleUnit.DEGREES },
            dampingMode = try { DampingMode.valueOf(savedDampingMode) } catch (e: Exception) { DampingMode.BALANCED },
            hapticEnabled = prefs[Keys.HAPTIC_ENABLED] ?: true,
            soundEnabled = prefs[Keys.SOUND_ENABLED] ?: false,
            precisionNoticeAcknowledged = prefs[Keys.PRECISION_NOTICE] ?: false
        )
    }

    suspend fun setCalibration(pitch: Float, roll: Float) {
        // The offsets and the flag are written in one edit, so a reader never sees a calibrated
        // flag with old offsets.
        context.dataStore.edit { prefs ->
            prefs[Keys.OFFSET_PITCH] = pitch
            prefs[Keys.OFFSET_ROLL] = roll
            prefs[Keys.IS_CALIBRATED] = true
        }
    }

    suspend fun resetCalibration() {
        // Writing zeros and false gives the same LevelSettings that the defaults give when
        // calibration was never set.
        context.dataStore.edit { prefs ->
            prefs[Keys.OFFSET_PITCH] = 0f
            prefs[Keys.OFFSET_ROLL] = 0f
            prefs[Keys.IS_CALIBRATED] = false
        }
    }

    // Because only the name is stored, renaming a constant makes old saved values read back as the
    // default.
    suspend fun setAngleUnit(unit: AngleUnit) {
        context.dataStore.edit { prefs ->
            prefs[Keys.ANGLE_UNIT] = unit.name
        }
    }

    suspend fun setDampingMode(damping: DampingMode) {
        context.dataStore.edit { prefs ->
            prefs[Keys.DAMPING_MODE] = damping.name
        }
    }

    suspend fun setHapticEnabled(enabled: Boolean) {
        context.dataStore.edit { prefs ->
            prefs[Keys.HAPTIC_ENABLED] = enabled
        }
    }

    suspend fun setSoundEnabled(enabled: Boolean) {
        context.dataStore.edit { prefs ->
            prefs[Keys.SOUND_ENABLED] = enabled
        }
    }

    suspend fun setPrecisionNoticeAcknowledged(acknowledged: Boolean) {
        context.dataStore.edit { prefs ->
            prefs[Keys.PRECISION_NOTICE] = acknowledged
        }
    }
}
