/*
 * Draws the main level screen from one view-model state flow: each emission supplies the displayed
 * reading, the settings, the active mode and the hold flag, and the screen recomposes from them.
 * It lays out a scrolling column with a title bar, mode tabs, a vial area that crossfades between
 * modes, the digital HUD and two action buttons. Every change to the measurement or the settings
 * goes through a LevelViewModel method. The screen itself keeps only three local flags that pick
 * which overlay is open. The calibrate dialog, the precision notice and the settings sheet are
 * composed after the Scaffold, each gated on its flag, and the notice is also gated on the
 * acknowledged setting.
 */
package com.ralmelin.level.ui.screens

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralmelin.level.model.LevelMode
import com.ralmelin.level.ui.LevelViewModel
import com.ralmelin.level.ui.components.AngleClinometer
import com.ralmelin.level.ui.components.BullseyeVial
import com.ralmelin.level.ui.components.CalibrateDialog
import com.ralmelin.level.ui.components.DigitalHud
import com.ralmelin.level.ui.components.PrecisionNoticeDialog
import com.ralmelin.level.ui.components.SettingsSheet
import com.ralmelin.level.ui.components.TubularVial
import com.ralmelin.level.ui.theme.GraphiteBackground
import com.ralmelin.level.ui.theme.GraphiteBorder
import com.ralmelin.level.ui.theme.GraphiteCard
import com.ralmelin.level.ui.theme.GraphiteSurface
import com.ralmelin.level.ui.theme.LevelExactGreen
import com.ralmelin.level.ui.theme.LimeOnPrimary
import com.ralmelin.level.ui.theme.LimePrimary
import com.ralmelin.level.ui.theme.TextSecondary
import com.ralmelin.level.ui.theme.TextWhite

/**
 * The opt-in is needed because rememberModalBottomSheetState, used for the settings sheet, is
 * experimental Material3 API.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MainLevelScreen(viewModel: LevelViewModel) {
    // collectAsState subscribes to the flow, and each new state triggers a recomposition. Reading
    // displayReading and settings once here means every widget below draws from the same snapshot.
    val uiState by viewModel.uiState.collectAsState()
    val reading = uiState.displayReading
    val settings = uiState.settings
    
    // These overlay flags are held with remember, so they last across recompositions but are not
    // saved if the activity is recreated.
    var showSettingsSheet by remember { mutableStateOf(false) }
    var showCalibrateDialog by remember { mutableStateOf(false) }
    var showPrecisionDialog by remember { mutableStateOf(false) }
    
    // The sheet state is remembered here even while the sheet is hidden. With
    // skipPartiallyExpanded set to true, the sheet opens straight to full height with no half-open
    // stop.
    val settingsSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // The content column scrolls vertically, so the buttons can still be reached on short screens
    // below the fixed 310 dp vial box and the HUD.
    Scaffold(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .navigationBarsPadding(),
        containerColor = GraphiteBackground
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(horizontal = 16.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // 1. Top Bar Row
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 12.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The left group is a status dot plus the app title. The dot's colour is
                // recomputed from reading.isLevel on every new state.
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Indicator dot, green when level
                    Box(
                        modifier = Modifier
                            .size(10.dp)
                            .clip(CircleShape)
                            .background(if (reading.isLevel) LevelExactGreen else LimePrimary)
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(
                        text = "INDIC LEVEL",
                        color = TextWhite,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.ExtraBold,
                        fontFamily = FontFamily.Monospace,
                        letterSpacing = 1.sp
                    )
                }

                // Both icon buttons only set a local flag; the matching overlay appears on the
                // next recomposition through the checks after the Scaffold.
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Precision Sensor info chip toggle
                    IconButton(onClick = { showPrecisionDialog = true }) {
                        Icon(
                            imageVector = Icons.Default.Info,
                            contentDescription = "Sensor Info",
                            tint = TextSecondary
                        )
                    }
                    IconButton(onClick = { showSettingsSheet = true }) {
                        Icon(
                            imageVector = Icons.Default.Settings,
                            contentDescription = "Settings",
                            tint = TextSecondary
                        )
                    }
                }
            }

            // 2. Mode Switcher Tabs Card
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(GraphiteSurface)
                    .border(1.dp, GraphiteBorder, RoundedCornerShape(12.dp))
                    .padding(4.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.Top
            ) {
                // values() yields every LevelMode constant in declaration order, giving one tab
                // each. A new constant gets a tab here automatically, but it also needs a branch
                // in the when under the Crossfade to show a vial.
                LevelMode.values().forEach { mode ->
                    val isActive = mode == uiState.activeMode
                    // weight(1f) splits the row evenly across the tabs. clip comes before
                    // background so the lime fill follows the rounded corners. clickable comes
                    // before padding so the whole padded box is the touch target.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .clip(RoundedCornerShape(8.dp))
                            .background(if (isActive) LimePrimary else Color.Transparent)
                            .clickable { viewModel.selectMode(mode) }
                            .padding(vertical = 8.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        // Text colour and weight switch together with the tab background, so the
                        // active tab reads as selected.
                        Text(
                            text = mode.title,
                            color = if (isActive) LimeOnPrimary else TextSecondary,
                            fontSize = 12.sp,
                            fontWeight = if (isActive) FontWeight.Bold else FontWeight.Medium
                        )
                    }
                }
            }

            Spacer(modifier = Modifier.height(16.dp))

            // 3. Active Vial View Canvas
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(310.dp),
                contentAlignment = Alignment.Center
            ) {
                // Crossfade animates when activeMode changes. During the fade the lambda runs for
                // both the outgoing and the incoming mode, so the when branches on the lambda's
                // mode and not on uiState.activeMode.
                Crossfade(targetState = uiState.activeMode, label = "modeVial") { mode ->
                    when (mode) {
                        // The bullseye and the clinometer take the whole reading; unit conversion
                        // is left to each component through angleUnit.
                        LevelMode.BULLSEYE -> {
                            BullseyeVial(
                                reading = reading,
                                angleUnit = settings.angleUnit,
                                modifier = Modifier.fillMaxSize()
                            )
                        }
                        // Tubular mode stacks two single-axis vials 14 dp apart. Each gets one
                        // angle from the reading plus the chosen unit.
                        LevelMode.TUBULAR -> {
                            Column(
                                modifier = Modifier
                                    .fillMaxSize()
                                    .padding(vertical = 8.dp),
                                verticalArrangement = Arrangement.spacedBy(14.dp),
                                horizontalAlignment = Alignment.Start
                            ) {
                                // The first vial takes roll and the second takes pitch, matching
                                // their labels.
                                TubularVial(
                                    axisLabel = "Roll (Horizontal)",
                                    angleDegrees = reading.roll,
                                    angleUnit = settings.angleUnit
                                )
                                TubularVial(
                                    axisLabel = "Pitch (Vertical)",
                                    angleDegrees = reading.pitch,
                                    angleUnit = settings.angleUnit
                                )
                            }
                        }
                        // The clinometer fills the same 310 dp box as the bullseye.
                        LevelMode.CLINOMETER -> {
                            AngleClinometer(
                                reading = reading,
                                angleUnit = settings.angleUnit,
                                modifier = Modifier.fillMaxSize()
                            )
                        }
                    }
                }
            }

            Spacer(modifier = Modifier.height(16.dp))

            // 4. Digital HUD Displays
            DigitalHud(
                reading = reading,
                angleUnit = settings.angleUnit,
                isHold = uiState.isHold,
                isCalibrated = settings.isCalibrated
            )

            // The HUD above gets isHold and isCalibrated as well as the reading, so it can mark a
            // frozen or offset measurement.
            Spacer(modifier = Modifier.height(18.dp))

            // 5. Quick Actions Row
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Hold Reading Toggle button
                Button(
                    onClick = { viewModel.toggleHold() },
                    modifier = Modifier.weight(1.2f),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = if (uiState.isHold) Color(0xFFFFB74D) else GraphiteCard,
                        contentColor = if (uiState.isHold) Color(0xFF1E1100) else TextWhite
                    ),
                    border = BorderStroke(1.dp, if (uiState.isHold) Color(0xFFFFB74D) else GraphiteBorder),
                    shape = RoundedCornerShape(12.dp)
                ) {
                    // The icon, description and label all flip with isHold and name what the next
                    // tap does: Resume while held, Hold otherwise. In the held state the button's
                    // fill, content and border also switch to fixed colour literals instead of
                    // theme colours.
                    Icon(
                        imageVector = if (uiState.isHold) Icons.Default.PlayArrow else Icons.Default.Lock,
                        contentDescription = if (uiState.isHold) "Resume" else "Hold Reading",
                        modifier = Modifier.size(16.dp)
                    )
                    Spacer(modifier = Modifier.width(6.dp))
                    Text(
                        text = if (uiState.isHold) "Resume" else "Hold",
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold
                    )
                }

                // Calibrate Zero trigger
                Button(
                    onClick = { showCalibrateDialog = true },
                    modifier = Modifier.weight(1.2f),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = LimePrimary,
                        contentColor = LimeOnPrimary
                    ),
                    shape = RoundedCornerShape(12.dp)
                ) {
                    // This button does not calibrate by itself. It only opens CalibrateDialog, and
                    // zeroing happens through that dialog's callbacks.
                    Icon(
                        imageVector = Icons.Default.Build,
                        contentDescription = "Calibrate",
                        modifier = Modifier.size(16.dp)
                    )
                    Spacer(modifier = Modifier.width(6.dp))
                    Text(
                        text = "Calibrate",
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }

            Spacer(modifier = Modifier.height(24.dp))
        }
    }

    // Programmatic Dialog Callers
    if (showCalibrateDialog) {
        // The dialog gets pitch and roll from the displayed reading each time the screen
        // recomposes, so they follow new state while it is open. Neither calibrate callback clears
        // the flag; only onDismiss closes the dialog.
        CalibrateDialog(
            settings = settings,
            currentPitch = reading.pitch,
            currentRoll = reading.roll,
            onCalibrateZero = { viewModel.calibrateCurrentAsZero() },
            onResetCalibration = { viewModel.resetCalibration() },
            onDismiss = { showCalibrateDialog = false }
        )
    }

    // Also opens by itself until the notice has been acknowledged once.
    if (showPrecisionDialog || !settings.precisionNoticeAcknowledged) {
        // Because the guard is an OR, onDismiss must do two things: clear the local flag and
        // acknowledge the notice. On first launch the flag is false and the notice is
        // unacknowledged, so it shows. Dismissing sets acknowledged to true and the flag to false,
        // which hides it. A later Info tap sets the flag to true and shows it again, and
        // dismissing clears the flag once more.
        PrecisionNoticeDialog(
            sensorName = uiState.sensorName,
            onDismiss = {
                showPrecisionDialog = false
                viewModel.acknowledgePrecisionNotice()
            }
        )
    }

    // The sheet stays composed only while the flag is true; each callback hands the change to the
    // view model.
    if (showSettingsSheet) {
        // The haptic and beep callbacks flip their setting through toggle calls and do not use the
        // value the sheet passes. onPrecisionInfoRequested closes the sheet and opens the
        // precision notice in the same step, so the two overlays are never shown together.
        SettingsSheet(
            sheetState = settingsSheetState,
            settings = settings,
            sensorName = uiState.sensorName,
            onAngleUnitSelected = { viewModel.setAngleUnit(it) },
            onDampingSelected = { viewModel.setDampingMode(it) },
            onHapticChanged = { viewModel.toggleHaptic() },
            onBeepChanged = { viewModel.toggleSound() },
            onPrecisionInfoRequested = {
                showSettingsSheet = false
                showPrecisionDialog = true
            },
            onDismiss = { showSettingsSheet = false }
        )
    }
}
