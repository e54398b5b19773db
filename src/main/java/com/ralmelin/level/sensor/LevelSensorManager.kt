/*
 * Picks one tilt sensor when the object is built and turns its events into pitch and roll in
 * degrees, preferring rotation vector, then gravity, then accelerometer. startListening stores the
 * callback and registers this object for events; each event is converted to angles, smoothed by an
 * exponential moving average and handed to the callback. stopListening unregisters and releases
 * the tone generator. triggerLevelFeedback is called by the caller with its own level flag, and it
 * can only beep between start and stop because the tone generator exists only then.
 */
package com.ralmelin.level.sensor

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.util.Log
import kotlin.math.atan2
import kotlin.math.sqrt

class LevelSensorManager(
    private val context: Context
) : SensorEventListener {

    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager

    /**
     * From API S the vibrator comes from VibratorManager, and on older levels from the older
     * vibrator service; either way it can be null.
     */
    private val vibrator: Vibrator? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        (context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager)?.defaultVibrator
    } else {
        @Suppress("DEPRECATION")
        context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
    }

    private var activeSensor: Sensor? = null
    private var isListening = false
    private var onReadingCallback: ((pitch: Float, roll: Float) -> Unit)? = null

    // Exponential moving average smoothing state
    private var smoothedPitch = 0f
    private var smoothedRoll = 0f
    /**
     * Set back to true on every start, so a new session does not blend in the angles left over
     * from the last one.
     */
    private var isFirstSample = true

    // Adjustable smoothing factor (0.01 = extremely stable, 0.5 = fast/responsive)
    var dampingAlpha = 0.2f

    // Haptics & Audio states
    private var wasLevel = false
    /**
     * Wall-clock time of the last haptic or tone alert, used to space out repeats while the device
     * stays level.
     */
    private var lastLevelAlertTime = 0L
    private var toneGenerator: ToneGenerator? = null

    // Sensor availability state
    var isSensorAvailable = false
        private set
    var sensorName = "No Sensor Available"
        private set

    init {
        determineBestSensor()
    }

    /**
     * Runs only once, from init, so a sensor that appears later is not picked up.
     */
    private fun determineBestSensor() {
        if (sensorManager == null) {
            isSensorAvailable = false
            sensorName = "Sensors Unavailable"
            return
        }

        val rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)
        val gravitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY)
        val accelSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)

        if (rotationSensor != null) {
            activeSensor = rotationSensor
            sensorName = "Fused Rotation Vector (${rotationSensor.name})"
            isSensorAvailable = true
        } else if (gravitySensor != null) {
            activeSensor = gravitySensor
            sensorName = "Gravity Sensor (${gravitySensor.name})"
            isSensorAvailable = true
        } else if (accelSensor != null) {
            activeSensor = accelSensor
            sensorName = "Linear Accelerometer (${accelSensor.name})"
            isSensorAvailable = true
        } else {
            isSensorAvailable = false
            sensorName = "No Tilt Sensor Detected"
        }
    }

    fun startListening(onReading: (pitch: Float, roll: Float) -> Unit) {
        // A second start while listening is ignored and keeps the first callback.
        if (isListening) return
        onReadingCallback = onReading
        val sensor = activeSensor
        // With no sensor the callback gets one zero reading and isListening stays false, so a
        // later start call runs this path again.
        if (sensorManager == null || sensor == null) {
            // Report zero readings immediately when no sensor is available
            onReading(0f, 0f)
            return
        }

        // Reset before registering, so the first event seeds the average instead of being mixed
        // with old values.
        isFirstSample = true
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI)
        isListening = true

        try {
            // If creation fails, toneGenerator stays null and sound feedback is skipped for this
            // session.
            toneGenerator = ToneGenerator(AudioManager.STREAM_NOTIFICATION, 70)
        } catch (e: Exception) {
            Log.w("LevelSensorManager", "Could not initialize ToneGenerator", e)
        }
    }

    fun stopListening() {
        if (!isListening) return
        // Unregistering without a sensor argument removes this listener from every sensor it was
        // registered for.
        sensorManager?.unregisterListener(this)
        isListening = false
        onReadingCallback = null
        try {
            toneGenerator?.release()
            toneGenerator = null
        } catch (e: Exception) {
            // Ignore release errors
        }
    }

    override fun onSensorChanged(event: SensorEvent?) {
        if (event == null) return

        var rawPitch = 0f
        var rawRoll = 0f

        // Any other sensor type leaves both raw angles at 0 and still goes through smoothing.
        when (event.sensor.type) {
            Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GRAVITY -> {
                // Gravity vector in the device frame:
                // x: positive to the right edge
                // y: positive toward the top edge
                // z: positive out of the screen (face-up is +z)
                val gx = event.values[0]
                val gy = event.values[1]
                val gz = event.values[2]

                // Roll: tilt left/right (using atan2 of gx and combined gz/gy)
                val rollRad = atan2(gx.toDouble(), sqrt(gy.toDouble() * gy + gz.toDouble() * gz))
                // Pitch: tilt forward/backward (using atan2 of -gy and combined gx/gz)
                val pitchRad = atan2((-gy).toDouble(), sqrt(gx.toDouble() * gx + gz.toDouble() * gz))

                // Example: gx = 6.94, gy = 0, gz = 6.94 gives roll = atan2(6.94, 6.94) = 45° and
                // pitch = 0°; flat with only gz set gives 0° for both.
                rawRoll = Math.toDegrees(rollRad).toFloat()
                rawPitch = Math.toDegrees(pitchRad).toFloat()
            }

            Sensor.TYPE_ROTATION_VECTOR -> {
                val rotationMatrix = FloatArray(9)
                // Fills the 9 floats of a 3×3 rotation matrix from the rotation vector.
                SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values)

                val orientationAngles = FloatArray(3)
                SensorManager.getOrientation(rotationMatrix, orientationAngles)

                // orientationAngles index 0: azimuth, 1: pitch, 2: roll
                // Convert radians to degrees
                val pRad = orientationAngles[1]
                val rRad = orientationAngles[2]

                rawPitch = Math.toDegrees(pRad.toDouble()).toFloat()
                rawRoll = Math.toDegrees(rRad.toDouble()).toFloat()
            }
        }

        // Apply exponential moving average damping/smoothing
        if (isFirstSample) {
            // The first sample is taken as is, so the output does not slowly ramp up from 0.
            smoothedPitch = rawPitch
            smoothedRoll = rawRoll
            isFirstSample = false
        } else {
            // Example: with dampingAlpha 0.2, smoothed 10° and raw 20°, the new value is 10 + 0.2
            // × 10 = 12°.
            smoothedPitch += dampingAlpha * (rawPitch - smoothedPitch)
            smoothedRoll += dampingAlpha * (rawRoll - smoothedRoll)
        }

        // After stopListening the callback is null and readings are dropped.
        onReadingCallback?.invoke(smoothedPitch, smoothedRoll)
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }

    /**
     * Triggers a light haptic pulse and/or tone when the device becomes level,
     * repeating at most every 800 ms while it stays level.
     */
    fun triggerLevelFeedback(hapticEnabled: Boolean, soundEnabled: Boolean, isLevel: Boolean) {
        val now = System.currentTimeMillis()
        // Fires on the change from not level to level, then again only once more than 800 ms have
        // passed. Example: level at t=0 fires, still level at t=500 does not, still level at t=900
        // fires.
        if (isLevel && (!wasLevel || (now - lastLevelAlertTime) > 800L)) {
            // Device just reached level, or is still level after the repeat interval
            lastLevelAlertTime = now

            // hasVibrator guards devices whose vibrator service has no actual hardware.
            if (hapticEnabled && vibrator != null && vibrator.hasVibrator()) {
                try {
                    // Short 35 ms pulse at default amplitude
                    val effect = VibrationEffect.createOneShot(35, VibrationEffect.DEFAULT_AMPLITUDE)
                    vibrator.vibrate(effect)
                } catch (e: Exception) {
                    // Ignore vibration errors
                }
            }

            // toneGenerator is only non-null between startListening and stopListening.
            if (soundEnabled && toneGenerator != null) {
                try {
                    toneGenerator?.startTone(ToneGenerator.TONE_PROP_BEEP, 40)
                } catch (e: Exception) {
                    // silent fail
                }
            }
        }
        // Updated on every call, so leaving level and coming back fires at once with no 800 ms
        // wait.
        wasLevel = isLevel
    }
}
