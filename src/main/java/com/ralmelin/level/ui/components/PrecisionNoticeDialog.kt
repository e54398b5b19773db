/*
 * Shows a modal disclaimer about sensor accuracy, built on Material 3 AlertDialog with the app's
 * graphite and lime theme colors. The caller supplies the sensor name to display and a single
 * dismiss callback. The dialog body stacks a bordered sensor tag above three numbered sections,
 * each drawn by the private SectionTitle and SectionBody helpers. The dialog keeps no visibility
 * state of its own, so the caller decides when it appears and must remove it when onDismiss runs.
 */
package com.ralmelin.level.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralmelin.level.ui.theme.GraphiteBorder
import com.ralmelin.level.ui.theme.GraphiteCard
import com.ralmelin.level.ui.theme.GraphiteSurface
import com.ralmelin.level.ui.theme.LimeOnPrimary
import com.ralmelin.level.ui.theme.LimePrimary
import com.ralmelin.level.ui.theme.TextSecondary
import com.ralmelin.level.ui.theme.TextWhite

/**
 * Graphite-themed disclaimer dialog detailing the limitations of smartphone MEMS accelerometers.
 */
@Composable
fun PrecisionNoticeDialog(
    sensorName: String,
    onDismiss: () -> Unit
) {
    // Both onDismissRequest (back press or tapping outside) and the confirm button call the same
    // onDismiss, so every way of closing goes through one path. If the caller's callback does not
    // stop composing this dialog, it stays on screen.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Text(
                text = "Precision Disclaimer",
                color = TextWhite,
                fontSize = 20.sp,
                fontWeight = FontWeight.ExtraBold
            )
        },
        text = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
            ) {
                // Sensor Info Tag
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(8.dp))
                        .background(GraphiteCard)
                        .border(1.dp, GraphiteBorder, RoundedCornerShape(8.dp))
                        .padding(10.dp)
                ) {
                    // The label and the sensor name stack vertically inside the rounded card. The
                    // 10dp padding applied after the border keeps the text inside the outline.
                    Column {
                        Text(
                            text = "ACTIVE SENSOR HARDWARE",
                            color = LimePrimary,
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = FontFamily.Monospace
                        )
                        Spacer(modifier = Modifier.height(2.dp))
                        Text(
                            text = sensorName,
                            color = TextWhite,
                            fontSize = 12.sp,
                            fontFamily = FontFamily.Monospace
                        )
                    }
                }

                // Uses 12dp after the sensor tag and 10dp between sections, so the tag sits a
                // little further from the first section than the sections sit from each other.
                Spacer(modifier = Modifier.height(12.dp))

                // Disclaimer Bullets
                SectionTitle("1. Smartphone MEMS Tolerances")
                // The accuracy figures are fixed text and are not read from the sensor named in
                // the tag above.
                SectionBody("Smartphones utilize silicon micro-electro-mechanical system (MEMS) accelerometers. Typical consumer sensor accuracy is ±0.2° to ±0.5°. Minor thermal drift and electronic noise are normal.")

                Spacer(modifier = Modifier.height(10.dp))

                SectionTitle("2. Camera Bump & Case Offsets")
                SectionBody("Protruding camera modules and uneven protective cases prevent phones from sitting parallel to flat surfaces. Always use the built-in 'Calibrate' tool on a trusted surface or align against a smooth device edge.")

                Spacer(modifier = Modifier.height(10.dp))

                SectionTitle("3. Professional Surveying")
                // Like the other sections, this paragraph can make the content taller than the
                // dialog, so the parent Column's verticalScroll keeps it reachable on short
                // screens.
                SectionBody("Indic Level is engineered for quick woodworking, picture hanging, RV leveling, and home DIY. For structural construction, precision machining, or legal property boundaries, calibrated optical or laser survey tools are required.")
            }
        },
        confirmButton = {
            Button(
                onClick = onDismiss,
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = LimePrimary,
                    contentColor = LimeOnPrimary
                )
            ) {
                Text(
                    text = "Acknowledge & Continue",
                    fontWeight = FontWeight.Bold,
                    fontSize = 13.sp
                )
            }
        },
        shape = RoundedCornerShape(20.dp),
        containerColor = GraphiteSurface
    )
}

/**
 * Draws a section heading in 13sp SemiBold white text. Each call site places it directly before a
 * matching SectionBody.
 */
@Composable
private fun SectionTitle(title: String) {
    Text(
        text = title,
        color = TextWhite,
        fontSize = 13.sp,
        fontWeight = FontWeight.SemiBold
    )
}

/**
 * Draws a section paragraph in smaller secondary-colored text. Its 17sp line height spaces wrapped
 * lines more loosely than the 12sp font.
 */
@Composable
private fun SectionBody(body: String) {
    // This Spacer and the Text below have no layout of their own, so both are placed into the
    // caller's Column. That makes the 2dp gap appear between the heading and the paragraph.
    Spacer(modifier = Modifier.height(2.dp))
    Text(
        text = body,
        color = TextSecondary,
        fontSize = 12.sp,
        lineHeight = 17.sp
    )
}
