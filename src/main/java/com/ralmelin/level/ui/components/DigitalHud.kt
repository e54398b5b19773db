/*
 * Draws a readout of one level reading as two rows: three status badges on top and one card per
 * axis below. Everything is derived from the parameters and no state is kept, so the HUD redraws
 * whenever the reading, unit, hold flag or calibration flag changes. The main badge has three
 * tiers, decided first by the reading's own isLevel and then by total tilt against the near
 * tolerance. Each axis card judges its own angle against the tighter per-axis tolerance and hands
 * formatting to angleUnit.
 */
package com.ralmelin.level.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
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
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralmelin.level.model.AngleUnit
import com.ralmelin.level.model.LevelReading
import com.ralmelin.level.ui.theme.GraphiteBorder
import com.ralmelin.level.ui.theme.GraphiteCard
import com.ralmelin.level.ui.theme.LevelExactGreen
import com.ralmelin.level.ui.theme.LevelNearYellow
import com.ralmelin.level.ui.theme.LimePrimary
import com.ralmelin.level.ui.theme.TextSecondary
import com.ralmelin.level.ui.theme.TextWhite
import kotlin.math.abs

/**
 * Digital HUD.
 *
 * Shows:
 * • Aligned / Tilted status badge (changes colour by proximity)
 * • HOLD badge (animated)
 * • Calibration badge (CALIBRATED or FACTORY ZERO)
 * • Axis cards: PITCH (X) and ROLL (Y) with individual status colours
 */
@Composable
fun DigitalHud(
    reading: LevelReading,
    angleUnit: AngleUnit,
    isHold: Boolean,
    isCalibrated: Boolean,
    modifier: Modifier = Modifier,
) {
    // Every three-way `when` below tests isLevel before isNear, so a reading that is both level
    // and near shows as aligned. isNear only matters once isLevel is false. The near test is
    // inclusive, so a total tilt exactly equal to the tolerance still counts as near.
    val isLevel = reading.isLevel
    val isNear = reading.totalTilt <= LevelReading.NEAR_LEVEL_TOLERANCE_DEGREES

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // ── Status Row ─────────────────────────────────────────────────────
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Main status badge
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .background(
                        when {
                            // The background, border and text colours and the label all branch in
                            // the same order on the same two flags. If the order changes in one
                            // place, the badge can show mixed states.
                            isLevel -> Color(0x3300E676)
                            isNear -> Color(0x33FFD600)
                            else -> Color(0x226B7F72)
                        }
                    )
                    .border(
                        1.dp,
                        when {
                            isLevel -> LevelExactGreen
                            isNear -> LevelNearYellow
                            else -> GraphiteBorder
                        },
                        RoundedCornerShape(8.dp)
                    )
                    .padding(horizontal = 10.dp, vertical = 4.dp)
            ) {
                // The label is picked from the flags alone. It does not read the tilt values or
                // angleUnit, so the aligned text is the same in every unit.
                Text(
                    text = when {
                        isLevel -> "ALIGNED / 0.0°"
                        isNear -> "NEAR LEVEL"
                        else -> "TILTED"
                    },
                    color = when {
                        isLevel -> LevelExactGreen
                        isNear -> LevelNearYellow
                        else -> TextSecondary
                    },
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.Monospace,
                )
            }

            // Hold badge
            AnimatedVisibility(
                visible = isHold,
                enter = fadeIn(),
                exit = fadeOut(),
            ) {
                // Inside AnimatedVisibility the hold badge fades in and out, and it takes no room
                // once hidden. In the SpaceBetween row that leaves the other two badges at the
                // edges, and while holding it sits between them.
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .background(Color(0x3300E676))
                        .border(1.dp, LevelExactGreen, RoundedCornerShape(8.dp))
                        .padding(horizontal = 10.dp, vertical = 4.dp)
                ) {
                    Text(
                        text = "⏸ HOLD",
                        color = LevelExactGreen,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = FontFamily.Monospace,
                    )
                }
            }

            // Calibration badge
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .background(Color(if (isCalibrated) 0x2276FF03 else 0x18FFFFFF))
                    .border(
                        1.dp,
                        if (isCalibrated) LimePrimary else GraphiteBorder,
                        RoundedCornerShape(8.dp)
                    )
                    .padding(horizontal = 10.dp, vertical = 4.dp)
            ) {
                // The calibration badge's background, border and text all switch on isCalibrated
                // alone. It is independent of the reading and of hold.
                Text(
                    text = if (isCalibrated) "CALIBRATED" else "FACTORY ZERO",
                    color = if (isCalibrated) LimePrimary else TextSecondary,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Medium,
                    fontFamily = FontFamily.Monospace,
                )
            }
        }

        // This gap separates the badge row from the axis cards.
        Spacer(Modifier.height(10.dp))

        // ── Axis Readouts ──────────────────────────────────────────────────
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Both cards take weight 1f, so they split the row width equally after the 10.dp gap.
            // The weight modifier is passed in because only the Row's scope can supply it.
            HudAxisCard(
                label = "PITCH (X)",
                degrees = reading.pitch,
                angleUnit = angleUnit,
                modifier = Modifier.weight(1f),
            )
            // The roll card gets the same unit as pitch, so both values are always shown in one
            // unit.
            HudAxisCard(
                label = "ROLL (Y)",
                degrees = reading.roll,
                angleUnit = angleUnit,
                modifier = Modifier.weight(1f),
            )
        }
    }
}

/**
 * Renders one axis as a caption over a large formatted value. Its green state comes from this axis
 * alone, so one card can show level while the other does not, whatever the main badge says.
 */
@Composable
private fun HudAxisCard(
    label: String,
    degrees: Float,
    angleUnit: AngleUnit,
    modifier: Modifier = Modifier,
) {
    // abs makes the test symmetric and the bound is inclusive. For example, -0.3 and 0.3 give the
    // same result, and a value exactly at the tolerance counts as level.
    val isAxisLevel = abs(degrees) <= LevelReading.LEVEL_TOLERANCE_DEGREES

    // The caller's modifier comes first, so the row weight sizes the card before styling. clip
    // comes before background so the fill is rounded, and padding comes last so it insets only the
    // content.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(GraphiteCard)
            .border(
                1.dp,
                if (isAxisLevel) Color(0x6600E676) else GraphiteBorder,
                RoundedCornerShape(12.dp)
            )
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = label,
            color = TextSecondary,
            fontSize = 11.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = FontFamily.Monospace,
        )
        Spacer(Modifier.height(4.dp))
        // The raw degrees go to angleUnit.format, which does any conversion and formatting. The
        // value turns green under the same per-axis test that tints the border.
        Text(
            text = angleUnit.format(degrees),
            color = if (isAxisLevel) LevelExactGreen else TextWhite,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.Monospace,
        )
    }
}
