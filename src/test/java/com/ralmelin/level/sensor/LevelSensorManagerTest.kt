/*
 * Robolectric tests of LevelSensorManager, driven through the shadow sensor manager: which sensor
 * it picks, the damping average, and the repeat rule for level feedback. The pitch and roll fields
 * hold the last values passed to the listener and stay NaN until it is first called.
 */
package com.ralmelin.level.sensor

import android.hardware.Sensor
import com.ralmelin.level.TestHost
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToneGenerator
import kotlin.math.cos
import kotlin.math.sin

@RunWith(RobolectricTestRunner::class)
class LevelSensorManagerTest {

    private var pitch = Float.NaN
    private var roll = Float.NaN

    private fun listen(manager: LevelSensorManager) = manager.startListening { p, r -> pitch = p; roll = r }

    @Test
    fun prefersRotationVectorThenGravityThenAccelerometer() {
        // Sensors added in a test stay registered, so each new manager sees every sensor added so
        // far, and its name shows which one it prefers.
        TestHost.addSensor(Sensor.TYPE_ACCELEROMETER, "A")
        assertEquals("Linear Accelerometer (A)", LevelSensorManager(TestHost.context).sensorName)
        TestHost.addSensor(Sensor.TYPE_GRAVITY, "G")
        assertEquals("Gravity Sensor (G)", LevelSensorManager(TestHost.context).sensorName)
        val rotation = TestHost.addSensor(Sensor.TYPE_ROTATION_VECTOR, "R")
        val manager = LevelSensorManager(TestHost.context)
        assertEquals("Fused Rotation Vector (R)", manager.sensorName)

        // 10° about the device's x axis, as a unit quaternion: the same pitch as the gravity branch.
        listen(manager)
        // The fourth value, cos 5°, is the scalar part; half angles of 5° give the 10° turn.
        TestHost.send(rotation, sin(Math.toRadians(5.0)).toFloat(), 0f, 0f, cos(Math.toRadians(5.0)).toFloat())
        assertEquals(-10f, pitch, 1e-3f)
        assertEquals(0f, roll, 1e-3f)
    }

    @Test
    fun movingAverageSeedsFromTheFirstSampleOfEachStart() {
        val accel = TestHost.addSensor(Sensor.TYPE_ACCELEROMETER, "A")
        // With alpha 0.5 each sample moves the average half of the way to the new angle.
        val manager = LevelSensorManager(TestHost.context).apply { dampingAlpha = 0.5f }
        listen(manager)
        // Gravity along -y and z: the top edge is raised 45°.
        TestHost.send(accel, 0f, -1f, 1f)
        // The first sample is taken whole rather than averaged with an empty start.
        assertEquals(45f, pitch, 1e-3f)
        TestHost.send(accel, 0f, 0f, 1f)
        // 45 + 0.5 × (0 − 45) = 22.5°.
        assertEquals(22.5f, pitch, 1e-3f)
        // Gravity along x: rolled 90° to the right, halfway there with alpha 0.5.
        TestHost.send(accel, 1f, 0f, 0f)
        assertEquals(45f, roll, 1e-3f)

        // Stopping and listening again reseeds, so the flat sample reads 0 instead of averaging
        // with the 45° of roll left from before.
        manager.stopListening()
        listen(manager)
        TestHost.send(accel, 0f, 0f, 1f)
        assertEquals(0f, pitch, 1e-3f)
        assertEquals(0f, roll, 1e-3f)
    }

    @Test
    fun levelFeedbackRepeatsOnlyAfter800msWhileLevel() {
        TestHost.addSensor(Sensor.TYPE_ACCELEROMETER, "A")
        val manager = LevelSensorManager(TestHost.context)
        listen(manager) // makes the tone generator
        // Returns the total number of tones played so far, not only the ones from this call.
        fun beepsAfter(millis: Long, isLevel: Boolean): Int {
            // The repeat interval is kept in wall-clock time.
            Thread.sleep(millis)
            manager.triggerLevelFeedback(hapticEnabled = false, soundEnabled = true, isLevel = isLevel)
            return ShadowToneGenerator.getPlayedTones().size
        }

        assertEquals(0, beepsAfter(0, isLevel = false))
        // The first level call beeps; an immediate repeat falls inside the 800ms interval and
        // stays silent.
        assertEquals(1, beepsAfter(0, isLevel = true))
        assertEquals(1, beepsAfter(0, isLevel = true))
        // 850ms later, still level, the interval has passed and it beeps again.
        assertEquals(2, beepsAfter(850, isLevel = true))
        assertEquals(2, beepsAfter(0, isLevel = false))
        // Leaving level in between lets the next level call beep at once, with no wait.
        assertEquals(3, beepsAfter(0, isLevel = true))
    }
}
