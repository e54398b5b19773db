/*
 * Holds three composable lambdas as values on an internal object, so each is created once and the
 * same instance is reused wherever it is passed as slot content. Two of them draw a single tinted
 * Material icon. The third lays out an icon, a gap and a bold label with a RowScope receiver,
 * which is the receiver type of Material3 Button content.
 */
package com.ralmelin.level.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralmelin.level.ui.theme.LimePrimary
import com.ralmelin.level.ui.theme.TextSecondary

internal object ComposableSingletonsMainLevelScreenKt {
    /**
     * The tint comes straight from the palette constant, not from MaterialTheme.colorScheme, so it
     * does not change with the active scheme.
     */
    val infoIconLambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Info,
            contentDescription = "Sensor Limits Info",
            tint = TextSecondary
        )
    }

    /**
     * LimePrimary is the same value the dark scheme uses as primary.
     */
    val settingsIconLambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Settings,
            contentDescription = "Settings",
            tint = LimePrimary
        )
    }

    /**
     * RowScope places children edge to edge, so the Spacer supplies the 6 dp gap between the 16 dp
     * icon and the 13 sp label.
     */
    val calibrateButtonLambda: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Refresh,
            contentDescription = "Calibrate Surface",
            modifier = Modifier.size(16.dp)
        )
        Spacer(Modifier.width(6.dp))
        Text(
            text = "Calibrate",
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
