/*
 * Draws a round bubble level from a LevelReading. A Compose Canvas paints, in order, a tinted
 * fluid disc, three reference rings, a target ring, a crosshair, a ring of tick marks and a bubble
 * whose position follows roll and pitch. Later draw calls paint over earlier ones, so the bubble
 * always sits on top of the scale. The fluid and target ring colours animate between three states:
 * level, near level and neither. When the reading is level, a glow is drawn under the bubble and a
 * "LEVEL" pill is laid over the center of the dial.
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
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralmelin.level.model.AngleUnit
import com.ralmelin.level.model.LevelReading
import com.ralmelin.level.ui.theme.GraphiteBorder
import com.ralmelin.level.ui.theme.GraphiteSurface
import com.ralmelin.level.ui.theme.LevelExactGreen
import com.ralmelin.level.ui.theme.LevelNearYellow
import com.ralmelin.level.ui.theme.LimePrimary
import com.ralmelin.level.ui.theme.VialGlassDark
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Each new reading recomposes this function, and the Canvas lambda reads the reading fields and
 * animated colours directly, so the dial is redrawn to match.
 */
@Composable
fun BullseyeVial(
    reading: LevelReading,
    angleUnit: AngleUnit,
    modifier: Modifier = Modifier
) {
    // The when blocks below test isLevel before isNear, so a level reading takes the level colours
    // even though it usually also meets the near test.
    val isLevel = reading.isLevel
    // Uses <=, so a total tilt exactly equal to the tolerance still counts as near.
    val isNear = reading.totalTilt <= LevelReading.NEAR_LEVEL_TOLERANCE_DEGREES
    // A change of state fades the ring colour over a 200 ms tween instead of switching it at once;
    // the label only names the animation for tooling.
    val targetRingColor by animateColorAsState(
        targetValue = when {
            isLevel -> LevelExactGreen
            isNear -> LevelNearYellow
            else -> GraphiteBorder
        },
        animationSpec = tween(200),
        label = "targetRingColor"
    )

    // The fluid disc gets a different translucent tint in each of the three states, with the same
    // 200 ms fade.
    val fluidTint by animateColorAsState(
        targetValue = when {
            isLevel -> VialGlassDark
            isNear -> Color(0x2276FF03)
            else -> Color(0x1400E676)
        },
        animationSpec = tween(200),
        label = "fluidTint"
    )

    // fillMaxWidth followed by aspectRatio(1f) makes the dial square, and the 16 dp padding keeps
    // it clear of its neighbours; Alignment.Center places the LEVEL pill in the middle.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .aspectRatio(1f)
            .padding(16.dp),
        contentAlignment = Alignment.Center
    ) {
        // Glass dome physical casing border
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clip(CircleShape)
                .background(GraphiteSurface)
                .border(3.dp, GraphiteBorder, CircleShape),
            contentAlignment = Alignment.TopStart
        ) {
            // Main Custom Level Canvas
            Canvas(modifier = Modifier.fillMaxSize()) {
                // Sizes are in pixels. For example, a 300 px canvas at density 1.0 gives a center
                // of (150, 150), canvasRadius 150 and innerRadius 134.
                val center = Offset(size.width / 2f, size.height / 2f)
                // min keeps the circle inside the canvas even if the canvas is not square.
                val canvasRadius = min(size.width, size.height) / 2f
                
                // Inner usable area radius
                val innerRadius = canvasRadius - 16.dp.toPx()

                // 1. Draw glass fluid background with soft radial gradient
                drawCircle(
                    brush = Brush.radialGradient(
                        colors = listOf(
                            fluidTint,
                            Color(0x0500E676),
                            Color.Transparent
                        ),
                        center = center,
                        radius = innerRadius
                    ),
                    radius = innerRadius,
                    center = center
                )

                // 2. Draw concentric dashed measurement circles
                // Outer micro-detail dashes
                drawCircle(
                    color = Color(0x336B7F72),
                    radius = innerRadius * 0.85f,
                    center = center,
                    style = Stroke(
                        width = 1.dp.toPx(),
                        pathEffect = PathEffect.dashPathEffect(floatArrayOf(6f, 6f), 0f)
                    )
                )
                // The rings sit at 0.85, 0.6 and 0.35 of innerRadius and grow more opaque toward
                // the center. Only the outer ring is dashed.
                drawCircle(
                    color = Color(0x446B7F72),
                    radius = innerRadius * 0.6f,
                    center = center,
                    style = Stroke(width = 1.dp.toPx())
                )
                drawCircle(
                    color = Color(0x666B7F72),
                    radius = innerRadius * 0.35f,
                    center = center,
                    style = Stroke(width = 1.2.dp.toPx())
                )

                // 3. Draw Center Target Ring
                val targetRadius = innerRadius * 0.18f
                // The target ring stroke grows from 1.5 dp to 2.5 dp when level, along with its
                // colour change.
                drawCircle(
                    color = targetRingColor,
                    radius = targetRadius,
                    center = center,
                    style = Stroke(width = if (isLevel) 2.5.dp.toPx() else 1.5.dp.toPx())
                )

                // Crosshair vertical/horizontal lines
                val crossHairColor = Color(0x556B7F72)
                // Each crosshair arm runs from 4 dp inside innerRadius to the edge of the target
                // ring, so no arm crosses the target.
                drawLine(
                    color = crossHairColor,
                    start = Offset(center.x - innerRadius + 4.dp.toPx(), center.y),
                    end = Offset(center.x - targetRadius, center.y),
                    strokeWidth = 1.2.dp.toPx()
                )
                // This is the right arm, the mirror image of the left arm.
                drawLine(
                    color = crossHairColor,
                    start = Offset(center.x + targetRadius, center.y),
                    end = Offset(center.x + innerRadius - 4.dp.toPx(), center.y),
                    strokeWidth = 1.2.dp.toPx()
                )
                // This is the upper arm. Canvas y grows downward, so subtracting moves up.
                drawLine(
                    color = crossHairColor,
                    start = Offset(center.x, center.y - innerRadius + 4.dp.toPx()),
                    end = Offset(center.x, center.y - targetRadius),
                    strokeWidth = 1.2.dp.toPx()
                )
                // This is the lower arm, ending 4 dp short of the dial edge.
                drawLine(
                    color = crossHairColor,
                    start = Offset(center.x, center.y + targetRadius),
                    end = Offset(center.x, center.y + innerRadius - 4.dp.toPx()),
                    strokeWidth = 1.2.dp.toPx()
                )

                // 4. Draw Tick Marks (Ring of Degrees)
                for (angleDeg in 0 until 360 step 30) {
                    // The loop runs 12 times, once every 30 degrees. Angle 0 points right, and
                    // because y grows downward, 90 points down.
                    val angleRad = Math.toRadians(angleDeg.toDouble())
                    // Only 0, 90, 180 and 270 are major ticks: 4 of the 12.
                    val isMajor = angleDeg % 90 == 0
                    // Major ticks reach 14 dp inward and minor ones 8 dp; both end exactly at
                    // innerRadius.
                    val innerTickRadius = innerRadius - (if (isMajor) 14.dp.toPx() else 8.dp.toPx())
                    
                    // This is the inner end of the tick.
                    val p1 = Offset(
                        x = (center.x + innerTickRadius * cos(angleRad)).toFloat(),
                        y = (center.y + innerTickRadius * sin(angleRad)).toFloat()
                    )
                    // This is the outer end of the tick, on the dial edge.
                    val p2 = Offset(
                        x = (center.x + innerRadius * cos(angleRad)).toFloat(),
                        y = (center.y + innerRadius * sin(angleRad)).toFloat()
                    )
                    
                    // Major ticks are drawn in the lime primary colour and twice as thick as minor
                    // ones.
                    drawLine(
                        color = if (isMajor) LimePrimary else Color(0x666B7F72),
                        start = p1,
                        end = p2,
                        strokeWidth = if (isMajor) 2.dp.toPx() else 1.dp.toPx()
                    )
                }

                // 5. Calculate Bubble Position
                // Max tilt shown is 18 degrees. Bubble centers when level.
                val maxTiltAngle = 18.0f
                // At 0.85 of targetRadius, the bubble fits inside the target ring when centered.
                val bubbleRadius = targetRadius * 0.85f
                // This is the farthest the bubble center can move. It keeps the bubble's edge 2 dp
                // inside innerRadius at full tilt.
                val availableTravel = innerRadius - bubbleRadius - 2.dp.toPx()

                // Calculate offset coordinates
                // Invert Y so that nose up (positive pitch) moves bubble upwards
                val rawOffsetX = (reading.roll / maxTiltAngle).coerceIn(-1f, 1f)
                // Each axis is scaled by 18 degrees and clamped to [-1, 1]. For example, roll 9
                // gives x 0.5, and pitch 9 gives y -0.5, which is upward on screen.
                val rawOffsetY = (-reading.pitch / maxTiltAngle).coerceIn(-1f, 1f)

                // Calculate distance from center, clamped to the edge of travel
                val rawDist = sqrt(rawOffsetX * rawOffsetX + rawOffsetY * rawOffsetY)
                // Clamping the length keeps diagonal tilts on the circle. For example, roll 18 and
                // pitch -18 give (1, 1) with a length of about 1.414; this is clamped to 1, so the
                // bubble stops on the edge at 45 degrees instead of the square's corner.
                val clampedDist = min(rawDist, 1f)
                // The atan2 angle keeps the direction of the tilt, while clampedDist sets how far
                // along it the bubble goes.
                val angle = atan2(rawOffsetY, rawOffsetX)

                // With zero tilt, the bubble goes straight to the center. The trig branch would
                // give the same point anyway, because clampedDist is 0.
                val bubbleCenter = if (rawDist == 0f) {
                    center
                } else {
                    // The bubble center is the canvas center plus the clamped fraction of
                    // availableTravel along the tilt direction.
                    Offset(
                        x = center.x + clampedDist * availableTravel * cos(angle),
                        y = center.y + clampedDist * availableTravel * sin(angle)
                    )
                }

                // Bubble shadow/drop
                if (isLevel) {
                    // The glow spans 1.8 bubble radii and is drawn before the bubble, so only its
                    // fringe shows around it.
                    drawCircle(
                        brush = Brush.radialGradient(
                            colors = listOf(
                                Color(0x8876FF03),
                                Color(0x2276FF03),
                                Color.Transparent
                            ),
                            center = bubbleCenter,
                            radius = bubbleRadius * 1.8f
                        ),
                        radius = bubbleRadius * 1.8f,
                        center = bubbleCenter
                    )
                }

                // Draw glossy bubble
                drawCircle(
                    brush = Brush.radialGradient(
                        colors = listOf(
                            Color.White,
                            if (isLevel) LevelExactGreen else Color(0xFFC6FF00),
                            Color(if (isLevel) 0xFF00C853 else 0xFF64DD17)
                        ),
                        center = Offset(
                            bubbleCenter.x - bubbleRadius * 0.25f,
                            bubbleCenter.y - bubbleRadius * 0.25f
                        ),
                        radius = bubbleRadius
                    ),
                    radius = bubbleRadius,
                    center = bubbleCenter
                )

                // Bubble rim and specular highlight
                drawCircle(
                    color = Color(0xAAFFFFFF),
                    radius = bubbleRadius,
                    center = bubbleCenter,
                    style = Stroke(width = 1.5.dp.toPx())
                )
                // The white specular dot is a quarter of the bubble radius, offset up and left. It
                // is drawn last so it stays above the gradient and the rim.
                drawCircle(
                    color = Color.White,
                    radius = bubbleRadius * 0.25f,
                    center = Offset(
                        bubbleCenter.x - bubbleRadius * 0.35f,
                        bubbleCenter.y - bubbleRadius * 0.35f
                    )
                )
            }
        }

        // Center Level pill indicator on top
        if (isLevel) {
            // This pill is placed in the outer Box after the casing, so it is painted above the
            // canvas, right over the centered bubble.
            Box(
                modifier = Modifier
                    .clip(CircleShape)
                    .background(Color(0xBB111613))
                    .padding(horizontal = 10.dp, vertical = 4.dp),
                contentAlignment = Alignment.Center
            ) {
                // The text is fixed and shown only while isLevel is true.
                Text(
                    text = "LEVEL",
                    color = LevelExactGreen,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.Monospace
                )
            }
        }
    }
}
