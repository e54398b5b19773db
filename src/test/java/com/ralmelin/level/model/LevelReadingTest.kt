/*
 * Checks LevelReading.create: offsets are subtracted per axis, results wrap into the ±180° range,
 * and isLevel is decided on totalTilt, which combines pitch and roll.
 */
package com.ralmelin.level.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class LevelReadingTest {

    @Test
    fun offsetsAreSubtractedFromRawAngles() {
        val reading = LevelReading.create(rawPitch = 10f, rawRoll = -5f, offsetPitch = 2f, offsetRoll = 1f)
        assertEquals(8f, reading.pitch, 1e-4f)
        assertEquals(-6f, reading.roll, 1e-4f)
        // √(8² + 6²) = 10.
        assertEquals(10f, reading.totalTilt, 1e-4f)
        assertFalse(reading.isLevel)
    }

    @Test
    fun calibratedAnglesWrapPast180() {
        // 170 − (−20) = 190 wraps to −170, and −170 − 20 = −190 wraps to 170.
        val reading = LevelReading.create(rawPitch = 170f, rawRoll = -170f, offsetPitch = -20f, offsetRoll = 20f)
        assertEquals(-170f, reading.pitch, 1e-4f)
        assertEquals(170f, reading.roll, 1e-4f)
    }

    @Test
    fun levelIsDecidedOnTheCombinedTilt() {
        // √(0.3² + 0.2²) ≈ 0.36, which is level.
        assertTrue(LevelReading.create(0.3f, 0.2f).isLevel)
        // Each axis is within 0.4 on its own, but together they tilt 0.42.
        assertFalse(LevelReading.create(0.3f, 0.3f).isLevel)
    }
}
