/*
 * Robolectric tests that run the whole app on a fixed phone-sized screen and check the text it
 * shows after sensor samples and taps. Before each test the saved settings are cleared, the
 * precision notice is stored as acknowledged and one accelerometer named A is registered, so
 * start() only has to launch and wait. Changes that go through the DataStore appear later, so
 * those steps use waitFor instead of an immediate assertion. Every screen is closed afterwards so
 * its view model stops reacting to the shared settings.
 */
package com.ralmelin.level

import android.hardware.Sensor
import android.os.VibratorManager
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isOff
import androidx.compose.ui.test.isOn
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.ralmelin.level.TestHost.waitUntilNoticeCloses
import com.ralmelin.level.data.LevelPreferencesRepository
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToneGenerator

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class LevelJobsTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    private lateinit var accel: Sensor

    @Before
    fun acknowledgedInstall() {
        TestHost.clearSettings()
        // The flag is written after the clear and before any launch, so no test has to dismiss the
        // notice.
        runBlocking { LevelPreferencesRepository(TestHost.context).setPrecisionNoticeAcknowledged(true) }
        accel = TestHost.addSensor(Sensor.TYPE_ACCELEROMETER, "A")
    }

    @After
    fun closeScreens() = TestHost.closeScreens()

    /** Starts the app and waits for its saved settings to arrive. */
    private fun start(): ActivityScenario<MainActivity> = TestHost.launch().also {
        compose.waitUntilNoticeCloses()
    }

    /**
     * Polls for up to five seconds until some node matches, and fails the test with a timeout
     * otherwise.
     */
    private fun waitFor(matcher: SemanticsMatcher) =
        compose.waitUntil(timeoutMillis = 5_000) { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    private fun tap(text: String) = compose.onNodeWithText(text).performClick()

    private fun tilt() = TestHost.send(accel, 1f, -2f, 9.5f) // pitch 11.8°, roll 5.9°

    /**
     * Gravity on z alone: zero pitch and zero roll.
     */
    private fun flat() = TestHost.send(accel, 0f, 0f, 9.81f)

    @Test
    fun eachTabShowsItsView() {
        start()
        // Seeds the moving average at 0°, since the first sample of a start is taken whole, as
        // LevelSensorManagerTest checks.
        flat()
        compose.onNodeWithText("LEVEL").assertExists()

        tap("Tubular 1D")
        compose.onNodeWithText("ROLL (HORIZONTAL)").assertExists()
        compose.onNodeWithText("PITCH (VERTICAL)").assertExists()
        // The level view is gone once the tubular tab is picked.
        compose.onNodeWithText("LEVEL").assertDoesNotExist()

        tap("Clinometer")
        compose.onNodeWithText("ROLL (HORIZONTAL)").assertDoesNotExist()
        tilt()
        // The PITCH card and the clinometer's dial; a fifth of the tilt after a flat sample.
        compose.onAllNodesWithText("2.4°").assertCountEquals(2)
    }

    @Test
    fun holdFreezesTheShownReadingUntilResumed() {
        start()
        // The first sample is taken whole, so the held reading is the full 11.8°.
        tilt()
        tap("Hold")
        compose.onNodeWithText("⏸ HOLD").assertExists()
        // Forty flat samples would otherwise settle the reading to aligned, as in
        // MainActivityTest.
        repeat(40) { flat() }
        compose.onNodeWithText("11.8°").assertExists()
        compose.onNodeWithText("TILTED").assertExists()

        tap("Resume")
        // No sample is sent after Resume, yet the badge reads aligned at once: the average kept
        // following the flat samples during the hold, and only the display was frozen.
        compose.onNodeWithText("ALIGNED / 0.0°").assertExists()
        compose.onNodeWithText("Hold").assertExists()
    }

    @Test
    fun calibrationSetsAndResetsTheZero() {
        start()
        tilt()
        tap("Calibrate")
        // Cancelling the dialog keeps the factory zero and the current reading.
        tap("CANCEL")
        compose.onNodeWithText("11.8°").assertExists()
        compose.onNodeWithText("FACTORY ZERO").assertExists()

        tap("Calibrate")
        compose.onNodeWithText("USING FACTORY DEFAULT ZERO").assertExists()
        tap("SET CURRENT AS 0.0°")
        // The new zero is saved and read back asynchronously, hence the wait before checking that
        // both cards read 0.0°.
        waitFor(hasText("CALIBRATED"))
        compose.onAllNodesWithText("0.0°").assertCountEquals(2)

        tap("Calibrate")
        compose.onNodeWithText("CUSTOM ZERO ACTIVE").assertExists()
        tap("RESET TO DEFAULT")
        waitFor(hasText("FACTORY ZERO"))
        // With the zero reset, the unchanged filtered tilt shows again as 11.8°.
        compose.onNodeWithText("11.8°").assertExists()
    }

    @Test
    fun settingsSheetChangesUnitDampingAndFeedback() {
        start()
        // The flat sample seeds the average at 0° before the damping changes.
        flat()
        compose.onNodeWithContentDescription("Settings").performClick()
        compose.onNodeWithText("Linear Accelerometer (A)").assertExists()

        tap("Fast (Low Damping)")
        // Waiting for the selection makes sure the faster damping is in effect before the next
        // sample.
        waitFor(hasText("Fast (Low Damping)") and isSelected())
        TestHost.send(accel, 0f, -1f, 1f) // 45°, of which Fast takes 0.40
        compose.onNodeWithText("18.0°").assertExists()
        tap("Slope %")
        // Same reading in slope units: tan 18° ≈ 0.3249, shown as 32.5%.
        waitFor(hasText("32.5%"))

        tap("Haptic on level")
        // On a cleared install haptic starts on and beep starts off, so one tap each flips them.
        waitFor(hasText("Haptic on level") and isOff())
        tap("Beep on level")
        waitFor(hasText("Beep on level") and isOn())

        tap("Precision notice")
        compose.onNodeWithText("Precision Disclaimer").assertExists()
    }

    @Test
    fun becomingLevelVibratesAndBeepsButNotWhileHeld() {
        // Sound is stored as enabled before the launch, so only the hold stands between a level
        // phone and a beep.
        runBlocking { LevelPreferencesRepository(TestHost.context).setSoundEnabled(true) }
        ShadowToneGenerator.reset() // the played tones outlive a test
        start()
        val vibrator = shadowOf(TestHost.context.getSystemService(VibratorManager::class.java)!!.defaultVibrator)
        // The settings arrived before the first sample; the phone is tilted, so no feedback yet.
        tilt()
        tap("Hold")
        // These samples bring the phone to level while held, which must stay silent and still.
        repeat(40) { flat() }
        assertEquals(0, ShadowToneGenerator.getPlayedTones().size)
        assertEquals(0L, vibrator.milliseconds)

        tap("Resume")
        // The average already settled during the hold, so this one sample is level and fires one
        // beep and one 35ms vibration.
        flat()
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size)
        assertEquals(35L, vibrator.milliseconds)
    }

    @Test
    fun choicesOfOneStartAreInForceInTheNext() {
        // Calibrating at the tilt makes that position the zero; the choices after it pick radians
        // and smooth damping, turn haptic off and beep on.
        val first = start()
        tilt()
        tap("Calibrate")
        tap("SET CURRENT AS 0.0°")
        waitFor(hasText("CALIBRATED"))
        compose.onNodeWithContentDescription("Settings").performClick()
        tap("Radians")
        tap("Smooth (High Viscosity)")
        tap("Haptic on level")
        tap("Beep on level")
        waitFor(hasText("Beep on level") and isOn())
        // Closing the activity drops its view model, so the next start sees only what was saved.
        first.close()

        start()
        // Waiting for CALIBRATED makes sure the saved offset is loaded before the first sample.
        waitFor(hasText("CALIBRATED"))
        tilt()
        // The tilt equals the saved zero, so pitch and roll both read 0.000 rad.
        compose.onAllNodesWithText("0.000 rad").assertCountEquals(2)
        flat() // Smooth moves the reading 0.08 of the way: -0.95°
        // -0.95° × π / 180 ≈ -0.0166 rad, shown as -0.017 rad.
        compose.onNodeWithText("-0.017 rad").assertExists()
        compose.onNodeWithContentDescription("Settings").performClick()
        compose.onNodeWithText("Haptic on level").assertIsOff()
        compose.onNodeWithText("Beep on level").assertIsOn()
    }
}
