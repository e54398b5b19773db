/*
 * Draws a square circular dial that turns the pitch of a level reading into a rotating triangular
 * needle, with a centred text readout of the same pitch. The pitch is tested once against the
 * level tolerance. That flag drives the animated needle colour, the readout border and the readout
 * text colour, so all three switch together. Everything on the canvas is placed from one centre
 * and radius taken from the current draw size, so the dial scales with whatever width the caller
 * gives it.
 */
package com.ralmelin.level.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralmelin.level.model.AngleUnit
import com.ralmelin.level.model.LevelReading
import com.ralmelin.level.ui.theme.GraphiteBackground
import com.ralmelin.level.ui.theme.GraphiteBorder
import com.ralmelin.level.ui.theme.GraphiteSurface
import com.ralmelin.level.ui.theme.LevelExactGreen
import com.ralmelin.level.ui.theme.LimePrimary
import com.ralmelin.level.ui.theme.TextSecondary
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/**
 * Large circular clinometer showing pitch angle as a needle on a dial.
 */
@Composable
fun AngleClinometer(
    reading: LevelReading,
    angleUnit: AngleUnit,
    modifier: Modifier = Modifier
) {
    val angle = reading.pitch
    // Pitch is compared with a degree tolerance here and later passed to Math.toRadians, so the
    // code treats it as degrees whatever angleUnit is chosen.
    val isLevel = abs(angle) <= LevelReading.LEVEL_TOLERANCE_DEGREES

    // When isLevel flips, the needle colour fades over 150 ms instead of jumping.
    val needleColor by animateColorAsState(
        targetValue = if (isLevel) LevelExactGreen else LimePrimary,
        animationSpec = tween(150),
        label = "needleColor"
    )

    // fillMaxWidth with aspectRatio(1f) makes the box square, so the canvas below is normally
    // square too; the min in the radius still keeps a non-square size round.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .aspectRatio(1f)
            .padding(16.dp),
        contentAlignment = Alignment.Center
    ) {
        // Dial face
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clip(CircleShape)
                .background(GraphiteSurface)
                .border(3.dp, GraphiteBorder, CircleShape)
        ) {
            // Draw needle and ticks on canvas
            Canvas(modifier = Modifier.fillMaxSize()) {
                val center = Offset(size.width / 2f, size.height / 2f)
                val radius = min(size.width, size.height) / 2f
                // The glow, ticks and horizon stay 18 dp inside the outer edge, clear of the 3 dp
                // border.
                val innerRadius = radius - 18.dp.toPx()

                // Subtle radial glow
                drawCircle(
                    brush = Brush.radialGradient(
                        colors = listOf(
                            Color(0x1876FF03),
                            Color(0x0676FF03),
                            Color.Transparent
                        ),
                        center = center,
                        radius = innerRadius
                    ),
                    radius = innerRadius,
                    center = center
                )

                // Tick marks every 5°, majors every 30°
                for (deg in 0 until 360 step 5) {
                    // -90° offset so 0° is at top (12 o'clock)
                    val rad = Math.toRadians((deg - 90).toDouble())
                    val isMajor = deg % 30 == 0
                    // Quarter angles (0, 90, 180, 270) are also multiples of 30, so isQuarter is
                    // checked before isMajor in each when. For example, deg 90 gets an 18 dp lime
                    // tick 2 dp wide, not a 12 dp major one.
                    val isQuarter = deg % 90 == 0
                    val tickLen = when {
                        isQuarter -> 18.dp.toPx()
                        isMajor -> 12.dp.toPx()
                        else -> 6.dp.toPx()
                    }
                    // p1 is the inner end and p2 sits on innerRadius, so every tick grows inward
                    // from the same ring. For example, deg 0 gives rad -π/2, which puts both
                    // points straight above the centre.
                    val p1 = Offset(
                        (center.x + (innerRadius - tickLen) * cos(rad)).toFloat(),
                        (center.y + (innerRadius - tickLen) * sin(rad)).toFloat()
                    )
                    val p2 = Offset(
                        (center.x + innerRadius * cos(rad)).toFloat(),
                        (center.y + innerRadius * sin(rad)).toFloat()
                    )
                    val tickColor = when {
                        isQuarter -> LimePrimary
                        isMajor -> TextSecondary
                        else -> Color(0x446B7F72)
                    }
                    drawLine(
                        color = tickColor,
                        start = p1,
                        end = p2,
                        strokeWidth = if (isQuarter) 2.dp.toPx() else if (isMajor) 1.5.dp.toPx() else 1.dp.toPx()
                    )
                }

                // Horizon line
                drawLine(
                    color = Color(0x4476FF03),
                    start = Offset(center.x - innerRadius + 16.dp.toPx(), center.y),
                    end = Offset(center.x + innerRadius - 16.dp.toPx(), center.y),
                    strokeWidth = 1.dp.toPx()
                )

                // Needle: rotate around center
                val needleRad = Math.toRadians((angle - 90).toDouble())
                // The needle reaches 82% of innerRadius, stopping short of the tick ring. With the
                // -90° shift, pitch 0 points up and pitch 90 points to 3 o'clock. Canvas y grows
                // downward, so positive pitch turns the needle clockwise.
                val needleLen = innerRadius * 0.82f
                val needleTip = Offset(
                    (center.x + needleLen * cos(needleRad)).toFloat(),
                    (center.y + needleLen * sin(needleRad)).toFloat()
                )

                // Needle base, perpendicular to the needle
                val perpRad = needleRad + Math.PI / 2
                // tailW is the half-width of the needle base, so the base spans 10 dp across the
                // centre, at right angles to the needle.
                val tailW = 5.dp.toPx()
                val needleBase1 = Offset(
                    (center.x + tailW * cos(perpRad)).toFloat(),
                    (center.y + tailW * sin(perpRad)).toFloat()
                )
                val needleBase2 = Offset(
                    (center.x - tailW * cos(perpRad)).toFloat(),
                    (center.y - tailW * sin(perpRad)).toFloat()
                )

                // The triangle runs from the tip to one base corner, then the other, and close()
                // joins it back to the tip.
                val needlePath = Path().apply {
                    moveTo(needleTip.x, needleTip.y)
                    lineTo(needleBase1.x, needleBase1.y)
                    lineTo(needleBase2.x, needleBase2.y)
                    close()
                }
                // needleColor is animated state read inside the draw block, so each animation
                // frame redraws the needle in its current colour.
                drawPath(needlePath, needleColor)

                // Center pivot
                drawCircle(Color.White, radius = 8.dp.toPx(), center = center)
                // The dark disc is drawn after the white one, leaving a white ring. Both come
                // after the needle, so they cover its base.
                drawCircle(GraphiteBackground, radius = 4.dp.toPx(), center = center)
            }
        }

        // Angle readout in center
        Box(
            modifier = Modifier
                .clip(CircleShape)
                .background(Color(0xEE111613))
                .border(1.dp, if (isLevel) LevelExactGreen else GraphiteBorder, CircleShape)
                .padding(horizontal = 14.dp, vertical = 6.dp),
            contentAlignment = Alignment.Center
        ) {
            // Only this text uses angleUnit; the needle and the level test always work from the
            // raw pitch.
            Text(
                text = angleUnit.format(angle),
                color = if (isLevel) LevelExactGreen else Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = FontFamily.Monospace
            )
        }
    }
}
