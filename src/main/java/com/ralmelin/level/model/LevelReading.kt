package com.ralmelin.level.model

import kotlin.math.sqrt

/**
 * Data model representing an active snapshot of gravity orientation levels
 */
data class LevelReading(
    val pitch: Float = 0f,      // Pitch angle in degrees
    val roll: Float = 0f,       // Roll angle in degrees
    val totalTilt: Float = 0f,  // Total vector length of pitch and roll
    val isLevel: Boolean = false,
    val timestamp: Long = System.currentTimeMillis()
) {
    companion object {
        // Precision level threshold (±0.4 degrees)
        const val LEVEL_TOLERANCE_DEGREES = 0.4f
        // Near-level threshold
        const val NEAR_LEVEL_TOLERANCE_DEGREES = 1.5f

        /**
         * Create a reading from raw spherical gravity angles with calibration applied
         */
        fun create(
            rawPitch: Float,
            rawRoll: Float,
            offsetPitch: Float = 0f,
            offsetRoll: Float = 0f
        ): LevelReading {
            // Apply calibration offsets
            val calibratedPitch = normalizeAngle(rawPitch - offsetPitch)
            // Subtracting an offset can push past ±180. For example, 170 - (-20) = 190 wraps to
            // -170.
            val calibratedRoll = normalizeAngle(rawRoll - offsetRoll)

            // Calculate total tilt vector magnitude
            val tilt = sqrt(calibratedPitch * calibratedPitch + calibratedRoll * calibratedRoll)
            // Tilt combines both axes: pitch 0.3 and roll 0.3 give 0.42, which is not level even
            // though each axis alone is within 0.4.
            val level = tilt <= LEVEL_TOLERANCE_DEGREES

            return LevelReading(
                pitch = calibratedPitch,
                roll = calibratedRoll,
                totalTilt = tilt,
                isLevel = level,
                timestamp = System.currentTimeMillis()
            )
        }

        /**
         * Normalize angles to the interval [-180, 180]
         */
        private fun normalizeAngle(angle: Float): Float {
            // The loops handle any multiple of 360. Exactly ±180 is left as is, so both ends of
            // the range are possible.
            var a = angle
            while (a > 180f) a -= 360f
            while (a < -180f) a += 360f
            return a
        }
    }
}
