/*
 * Writes names that no enum constant has straight under the repository's keys, bypassing its
 * setters, and checks that reading them back yields DEGREES and BALANCED instead of an error. The
 * key strings must stay equal to the ones the repository reads, or the test passes without
 * reaching the fallback.
 */
package com.ralmelin.level.data

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.ralmelin.level.TestHost
import com.ralmelin.level.model.AngleUnit
import com.ralmelin.level.model.DampingMode
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LevelPreferencesRepositoryTest {

    @Test
    fun storedNamesThatMatchNoConstantFallBackToTheDefaults() {
        runBlocking {
            TestHost.context.dataStore.edit {
                it[stringPreferencesKey("angle_unit")] = "FURLONGS"
                it[stringPreferencesKey("damping_mode")] = "VISCOUS"
            }
            val settings = LevelPreferencesRepository(TestHost.context).settingsFlow.first()
            assertEquals(AngleUnit.DEGREES, settings.angleUnit)
            assertEquals(DampingMode.BALANCED, settings.dampingMode)
        }
    }
}
