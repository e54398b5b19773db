package com.ralmelin.level

import android.graphics.Bitmap
import android.graphics.Canvas
import android.hardware.Sensor
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The README's start command, `mvn test -Dtest=StartOnHost`: Robolectric is the Android host. It
 * starts MainActivity on a phone-sized screen with an accelerometer, tilts the phone once and
 * writes a picture of the level screen to target/level-screen.png. Not one of the tests.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartOnHost {

    @Test
    fun start() {
        val accelerometer = TestHost.addSensor(Sensor.TYPE_ACCELEROMETER, "Robolectric accelerometer")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestHost.send(accelerometer, 1f, -2f, 9.5f)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        val view = activity.window.decorView
        val picture = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(picture))
        File("target/level-screen.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
