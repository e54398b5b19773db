package com.ralmelin.level

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.ralmelin.level.data.dataStore
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorBuilder
import org.robolectric.shadows.SensorEventBuilder

/** The host's side of the tests: the device's sensors and the app's saved settings. */
object TestHost {
    val context: Context get() = ApplicationProvider.getApplicationContext()

    private val sensors get() = shadowOf(context.getSystemService(SensorManager::class.java))

    fun addSensor(type: Int, name: String): Sensor =
        SensorBuilder.newBuilder().setType(type).setName(name).build().also { sensors.addSensor(it) }

    fun send(sensor: Sensor, vararg values: Float) =
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build())

    private val screens = mutableListOf<ActivityScenario<MainActivity>>()

    fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java).also { screens += it }

    /** A screen left open keeps its view model, which still reacts to the shared DataStore. */
    fun closeScreens() {
        screens.forEach { it.close() }
        screens.clear()
    }

    /** The DataStore outlives a test in the same JVM, as it outlives an activity in one process. */
    fun clearSettings() {
        runBlocking { context.dataStore.edit { it.clear() } }
    }

    /** The precision notice is open until the saved settings say it was acknowledged. */
    fun ComposeTestRule.waitUntilNoticeCloses() =
        waitUntil(timeoutMillis = 5_000) { onAllNodesWithText("Precision Disclaimer").fetchSemanticsNodes().isEmpty() }
}
