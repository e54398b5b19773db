/*
 * Shows a modal calibration dialog that reports whether a custom zero is stored in the given
 * settings and lets the user store the current orientation as zero, clear the stored zero, or
 * close the dialog. The dialog keeps no state of its own: everything it shows comes from settings,
 * and every action goes out through the callbacks. Each action button calls its action callback
 * first and then onDismiss, so the caller's calibration change runs before the caller is asked to
 * hide the dialog. The reset button and the numeric offsets appear only when settings reports a
 * custom zero.
 */
package com.ralmelin.level.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralmelin.level.data.LevelSettings
import com.ralmelin.level.ui.theme.GraphiteBorder
import com.ralmelin.level.ui.theme.GraphiteCard
import com.ralmelin.level.ui.theme.GraphiteSurface
import com.ralmelin.level.ui.theme.LevelExactGreen
import com.ralmelin.level.ui.theme.LimeOnPrimary
import com.ralmelin.level.ui.theme.LimePrimary
import com.ralmelin.level.ui.theme.TextSecondary
import com.ralmelin.level.ui.theme.TextWhite

import java.util.Locale

/**
 * Stateless dialog composable; the caller decides when it is shown and must remove it when
 * onDismiss fires, since the dialog never hides itself.
 */
@Composable
fun CalibrateDialog(
    settings: LevelSettings,
    currentPitch: Float,
    currentRoll: Float,
    onCalibrateZero: () -> Unit,
    onResetCalibration: () -> Unit,
    onDismiss: () -> Unit
) {
    // Back presses and taps outside the dialog go straight to onDismiss, so they close it without
    // calling either calibration callback.
    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = GraphiteSurface,
        shape = RoundedCornerShape(20.dp),
        title = {
            Text(
                text = "SENSOR CALIBRATION",
                color = TextWhite,
                fontWeight = FontWeight.Bold,
                fontFamily = FontFamily.Monospace,
                fontSize = 15.sp,
                letterSpacing = 0.5.sp
            )
        },
        text = {
            Column(
                modifier = Modifier.fillMaxWidth()
            ) {
                // Instructions / Description
                Text(
                    text = "Compensate for camera bump or smartphone protective cases by calibrating a reference surface.",
                    color = TextSecondary,
                    fontSize = 13.sp,
                    lineHeight = 18.sp
                )

                Spacer(modifier = Modifier.height(14.dp))

                // Readings card
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(10.dp))
                        .background(GraphiteCard)
                        .border(1.dp, GraphiteBorder, RoundedCornerShape(10.dp))
                        .padding(12.dp)
                ) {
                    Column {
                        // The status label and its colour both depend only on isCalibrated, so the
                        // card reads green exactly when a custom zero is stored.
                        Text(
                            text = if (settings.isCalibrated) "CUSTOM ZERO ACTIVE" else "USING FACTORY DEFAULT ZERO",
                            color = if (settings.isCalibrated) LevelExactGreen else TextSecondary,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = FontFamily.Monospace
                        )
                        Spacer(modifier = Modifier.height(4.dp))
                        // Locale.US keeps a dot as the decimal separator on every device locale,
                        // and %+ always prints a sign; for example, offsets 1.5 and -0.25 render
                        // as "Pitch Offset: +1.50° | Roll Offset: -0.25°".
                        val offsetText = if (settings.isCalibrated) {
                            String.format(
                                Locale.US,
                                "Pitch Offset: %+.2f\u00B0 | Roll Offset: %+.2f\u00B0",
                                settings.offsetPitch,
                                settings.offsetRoll
                            )
                        } else {
                            "Offset: 0.00\u00B0 / 0.00\u00B0"
                        }
                        Text(
                            text = offsetText,
                            color = TextWhite,
                            fontSize = 12.sp,
                            fontFamily = FontFamily.Monospace
                        )
                    }
                }

                Spacer(modifier = Modifier.height(14.dp))

                Text(
                    text = "Instructions:",
                    color = LimePrimary,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold
                )
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    text = "1. Place device completely flat on a known level surface.\n" +
                            "2. Tap 'Set Current as 0.0\u00B0' to lock zero.\n" +
                            "3. Tip: Rotate device 180\u00B0 on the same spot to verify.",
                    color = TextSecondary,
                    fontSize = 12.sp,
                    lineHeight = 18.sp
                )
            }
        },
        confirmButton = {
            Button(
                onClick = {
                    onCalibrateZero()
                    onDismiss()
                },
                colors = ButtonDefaults.buttonColors(
                    containerColor = LimePrimary,
                    contentColor = LimeOnPrimary
                ),
                shape = RoundedCornerShape(8.dp)
            ) {
                // The label matches the wording of instruction step 2 above, in capitals, so the
                // on-screen steps point to this button.
                Text("SET CURRENT AS 0.0\u00B0", fontWeight = FontWeight.Bold, fontSize = 12.sp)
            }
        },
        dismissButton = {
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // The reset button is composed only when a custom zero exists; otherwise the row
                // holds just the cancel button.
                if (settings.isCalibrated) {
                    // As with the confirm button, onResetCalibration runs before onDismiss, so the
                    // calibration is cleared before the dialog closes.
                    OutlinedButton(
                        onClick = {
                            onResetCalibration()
                            onDismiss()
                        },
                        border = BorderStroke(1.dp, GraphiteBorder),
                        shape = RoundedCornerShape(8.dp)
                    ) {
                        Text("RESET TO DEFAULT", color = TextWhite, fontSize = 12.sp)
                    }
                }
                // Cancel passes onDismiss directly and calls neither calibration callback, so the
                // stored offsets are left as they were.
                TextButton(onClick = onDismiss) {
                    Text("CANCEL", color = TextSecondary, fontSize = 12.sp)
                }
            }
        }
    )
}
