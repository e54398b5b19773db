/*
 * Draws a card showing how far one axis is tilted: a header with an axis badge, a status word and
 * the formatted angle, and below it a rounded tube drawn on a Canvas with tick marks, two target
 * lines and a bubble that moves sideways with the angle. The absolute angle is checked against two
 * LevelReading tolerances to classify it as aligned, near or tilted. That classification drives
 * the text, colors, line widths and whether a glow is drawn. Only the target-line color animates,
 * over 200 ms; everything else changes at once on recomposition. Positions use a fixed ±15 degree
 * scale, so larger tilts pin the bubble at a tube end.
 */
package com.ralmelin.level.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralmelin.level.model.AngleUnit
import com.ralmelin.level.model.LevelReading
import com.ralmelin.level.ui.theme.BubbleGlow
import com.ralmelin.level.ui.theme.GraphiteBorder
import com.ralmelin.level.ui.theme.GraphiteCard
import com.ralmelin.level.ui.theme.GraphiteMuted
import com.ralmelin.level.ui.theme.LevelExactGreen
import com.ralmelin.level.ui.theme.LevelNearYellow
import com.ralmelin.level.ui.theme.LimeOnPrimary
import com.ralmelin.level.ui.theme.TextSecondary
import com.ralmelin.level.ui.theme.TextWhite
import com.ralmelin.level.ui.theme.VialGlassDark
import kotlin.math.abs

@Composable
fun TubularVial(axisLabel: String, angleDegrees: Float, angleUnit: AngleUnit, modifier: Modifier = Modifier) {
    // Both flags compare the absolute angle, so a tilt either way is classed the same. Every when
    // below tests isLevel before isNear, so the level state wins whenever both flags hold.
    val isLevel = abs(angleDegrees) <= LevelReading.LEVEL_TOLERANCE_DEGREES
    val isNear = abs(angleDegrees) <= LevelReading.NEAR_LEVEL_TOLERANCE_DEGREES

    // The state is read through delegation, and the Canvas lambda reads targetLineColor, so the
    // tube redraws on each animation frame while the color fades between states.
    val targetLineColor by animateColorAsState(
        targetValue = when {
            isLevel -> LevelExactGreen
            isNear -> LevelNearYellow
            else -> GraphiteMuted
        },
        animationSpec = tween(200),
        label = "tubularTargetColor"
    )

    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(GraphiteCard)
            .border(1.5.dp, GraphiteBorder, RoundedCornerShape(16.dp))
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(4.dp))
                        .background(if (isLevel) LevelExactGreen else GraphiteBorder)
                        .padding(horizontal = 6.dp, vertical = 2.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    // The badge inverts to a green fill with dark text only when level, so the
                    // aligned state stands out even before the tube is read.
                    Text(
                        text = axisLabel.uppercase(),
                        color = if (isLevel) LimeOnPrimary else TextSecondary,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = FontFamily.Monospace
                    )
                }
                Spacer(Modifier.width(8.dp))
                Text(
                    text = when {
                        isLevel -> "ALIGNED"
                        isNear -> "NEAR"
                        else -> "TILT"
                    },
                    color = when {
                        isLevel -> LevelExactGreen
                        isNear -> LevelNearYellow
                        else -> TextSecondary
                    },
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium
                )
            }

            // The shown text comes from the unit's format of the raw degree value, while the
            // classification above always works in degrees, whatever unit is chosen for display.
            Text(
                text = angleUnit.format(angleDegrees),
                color = if (isLevel) LevelExactGreen else TextWhite,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = FontFamily.Monospace
            )
        }

        Spacer(Modifier.height(14.dp))

        // The 32 dp corner radius is half the 64 dp height, which gives the tube fully rounded
        // ends. The later fill uses the same radius so that it matches this clip.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(64.dp)
                .clip(RoundedCornerShape(32.dp))
                .background(Color(0xFF0C100E))
                .border(2.dp, GraphiteBorder, RoundedCornerShape(32.dp)),
            contentAlignment = Alignment.TopStart
        ) {
            Canvas(modifier = Modifier.fillMaxSize()) {
                val w = size.width
                val h = size.height
                // cx and cy are the tube center. The zero-tilt bubble position and the target
                // lines are placed relative to cx.
                val cx = w / 2f
                val cy = h / 2f

                // Tinted vertical shading of the tube interior
                val tubeGradient = Brush.verticalGradient(
                    colors = listOf(
                        Color(0x2200E676),
                        Color(0x0A00E676),
                        VialGlassDark
                    )
                )
                drawRoundRect(
                    brush = tubeGradient,
                    size = size,
                    cornerRadius = CornerRadius(32.dp.toPx())
                )

                // Tick marks at -10, -5, -2, 2, 5, 10 degrees
                val maxScale = 15f
                // Each tick sits at dx = cx + (cx - 24 dp) * t / 15. For example, on a 300 px
                // canvas at one pixel per dp, cx is 150, so the 10 degree tick falls at 150 + 126
                // * 0.667 ≈ 234 px and the -10 degree tick at about 66 px.
                val tickVals = listOf(-10f, -5f, -2f, 2f, 5f, 10f)
                tickVals.forEach { t ->
                    val progress = (t / maxScale).coerceIn(-1f, 1f)
                    val dx = cx + (cx - 24.dp.toPx()) * progress
                    // Each tick is drawn twice, as an 8 dp stroke inset 4 dp from the top edge and
                    // a matching one from the bottom, leaving the middle of the tube clear for the
                    // bubble.
                    drawLine(
                        color = Color(0x556B7F72),
                        start = Offset(dx, 4.dp.toPx()),
                        end = Offset(dx, 12.dp.toPx()),
                        strokeWidth = 1.dp.toPx()
                    )
                    drawLine(
                        color = Color(0x556B7F72),
                        start = Offset(dx, h - 12.dp.toPx()),
                        end = Offset(dx, h - 4.dp.toPx()),
                        strokeWidth = 1.dp.toPx()
                    )
                }

                // Target lines
                val targetGap = 28.dp.toPx()
                // The two lines are 28 dp apart and centered on cx. A centered 24 dp bubble
                // therefore sits between them with a 2 dp gap on each side.
                val targetX1 = cx - targetGap / 2f
                val targetX2 = cx + targetGap / 2f
                drawLine(
                    color = targetLineColor,
                    start = Offset(targetX1, 6.dp.toPx()),
                    end = Offset(targetX1, h - 6.dp.toPx()),
                    strokeWidth = if (isLevel) 2.5.dp.toPx() else 1.8.dp.toPx()
                )
                drawLine(
                    color = targetLineColor,
                    start = Offset(targetX2, 6.dp.toPx()),
                    end = Offset(targetX2, h - 6.dp.toPx()),
                    strokeWidth = if (isLevel) 2.5.dp.toPx() else 1.8.dp.toPx()
                )

                // Calculate bubble offset
                val bubbleWidth = 24.dp.toPx()
                // With the 64 dp tube, the bubble is 48 dp tall, which leaves an 8 dp margin above
                // and below.
                val bubbleHeight = h - 16.dp.toPx()
                // maxTravel is how far the bubble center may move from cx while its outer edge
                // stays 8 dp inside the tube end. For example, a 300 dp wide tube gives (300 - 24)
                // / 2 - 8 = 130 dp.
                val maxTravel = (w - bubbleWidth) / 2f - 8.dp.toPx()
                // Clamping to ±1 caps the movement at ±15 degrees. With the 130 dp example, 7.5
                // degrees gives 0.5 and moves the bubble 65 dp right of center, while 40 degrees
                // clamps to 1 and pins it at the right end.
                val normalizedAngle = (angleDegrees / maxScale).coerceIn(-1f, 1f)
                val bx = cx + normalizedAngle * maxTravel

                // Bubble bounds and glow when level
                val bubbleLeft = bx - bubbleWidth / 2f
                // Because the bubble is centered on cy, its top works out to 8 dp for the fixed
                // tube height.
                val bubbleTop = cy - bubbleHeight / 2f

                // The glow is painted before the bubble, so the bubble covers its center. It
                // spreads 6 dp sideways and 4 dp vertically beyond the bubble bounds, with a
                // radial fade centered on the bubble.
                if (isLevel) {
                    val glowBrush = Brush.radialGradient(
                        colors = listOf(BubbleGlow, Color(0x2276FF03), Color.Transparent),
                        center = Offset(bx, cy),
                        radius = bubbleWidth * 1.5f
                    )
                    drawRoundRect(
                        brush = glowBrush,
                        topLeft = Offset(bubbleLeft - 6.dp.toPx(), bubbleTop - 4.dp.toPx()),
                        size = Size(bubbleWidth + 12.dp.toPx(), bubbleHeight + 8.dp.toPx()),
                        cornerRadius = CornerRadius(16.dp.toPx())
                    )
                }

                // Core bubble
                val bubbleBrush = Brush.linearGradient(
                    colors = listOf(Color.White, if (isLevel) LevelExactGreen else Color(0xFFC6FF00), Color(if (isLevel) 0xFF00C853 else 0xFF64DD17)),
                    start = Offset(bubbleLeft, bubbleTop),
                    end = Offset(bubbleLeft + bubbleWidth, bubbleTop + bubbleHeight)
                )
                // The diagonal gradient spans exactly the bubble bounds, and the 12 dp radius is
                // half of the 24 dp width, so the bubble's ends are fully rounded. The outline and
                // the white glare dot that follow are drawn after the fill so they appear on top
                // of it.
                drawRoundRect(
                    brush = bubbleBrush,
                    topLeft = Offset(bubbleLeft, bubbleTop),
                    size = Size(bubbleWidth, bubbleHeight),
                    cornerRadius = CornerRadius(12.dp.toPx())
                )

                // Translucent white outline
                drawRoundRect(
                    color = Color(0xAAFFFFFF),
                    topLeft = Offset(bubbleLeft, bubbleTop),
                    size = Size(bubbleWidth, bubbleHeight),
                    cornerRadius = CornerRadius(12.dp.toPx()),
                    style = Stroke(width = 1.2.dp.toPx())
                )

                // Glare highlight
                drawCircle(
                    color = Color.White,
                    radius = 3.dp.toPx(),
                    center = Offset(bx - 3.dp.toPx(), cy - 6.dp.toPx())
                )
            }
        }
    }
}
