/*
 * Robolectric tests of a fresh install: settings are cleared before each test and the notice is
 * never stored as acknowledged, so each test picks its own sensors before launching and starts
 * with the precision notice open.
 */
package com.ralmelin.level

import android.hardware.Sensor
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.ralmelin.level.TestHost.waitUntilNoticeCloses
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun freshInstall() {
        TestHost.clearSettings()
    }

    @After
    fun closeScreens() = TestHost.closeScreens()

    @Test
    fun liveTiltShowsInTheCardsAndBadge() {
        val accel = TestHost.addSensor(Sensor.TYPE_ACCELEROMETER, "Accel")
        TestHost.launch()

        // The average seeds from this first sample, so the cards show the full tilt at once.
        TestHost.send(accel, 1f, -2f, 9.5f)
        compose.onNodeWithText("11.8°").assertExists()
        compose.onNodeWithText("5.9°").assertExists()
        compose.onNodeWithText("TILTED").assertExists()

        // The moving average needs a run of flat samples to settle.
        repeat(40) { TestHost.send(accel, 0f, 0f, 9.81f) }
        compose.onNodeWithText("ALIGNED / 0.0°").assertExists()
    }

    @Test
    fun withoutATiltSensorTheReadingIsZero() {
        // No sensor is registered, so both angle cards read 0.0° and the sensor line says none was
        // found.
        TestHost.launch()

        compose.onAllNodesWithText("0.0°").assertCountEquals(2)
        compose.onNodeWithText("No Tilt Sensor Detected").assertExists()
    }

    @Test
    fun precisionNoticeShowsUntilAcknowledged() {
        TestHost.addSensor(Sensor.TYPE_ACCELEROMETER, "Accel")
        val first = TestHost.launch()

        // The chosen accelerometer is named on screen before the notice is acknowledged.
        compose.onNodeWithText("Linear Accelerometer (Accel)").assertExists()
        compose.onNodeWithText("Acknowledge & Continue").performClick()
        compose.waitUntilNoticeCloses()
        // Closing the first activity leaves only the saved flag to carry over to the second
        // launch.
        first.close()

        TestHost.launch()
        // The saved flag arrives from the DataStore; the notice stays open if it was not saved.
        compose.waitUntilNoticeCloses()
    }
}
