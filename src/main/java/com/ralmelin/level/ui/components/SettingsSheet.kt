/*
 * Draws the settings as a modal bottom sheet with a title and four cards: radio rows built from
 * the AngleUnit and DampingMode constants, two feedback switches, and the active sensor's name
 * with a button for the precision notice. Selection marks and switch positions are read only from
 * the settings argument, so a tap changes nothing on screen until the caller hands back updated
 * settings. SettingsCard gives each card its frame and spacing. ChoiceRow and SwitchRow make the
 * whole row the touch target and leave their inner controls without click handlers.
 */
package com.ralmelin.level.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.SheetState
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralmelin.level.data.LevelSettings
import com.ralmelin.level.model.AngleUnit
import com.ralmelin.level.model.DampingMode
import com.ralmelin.level.ui.theme.GraphiteBorder
import com.ralmelin.level.ui.theme.GraphiteCard
import com.ralmelin.level.ui.theme.GraphiteMuted
import com.ralmelin.level.ui.theme.GraphiteSurface
import com.ralmelin.level.ui.theme.LimeOnPrimary
import com.ralmelin.level.ui.theme.LimePrimary
import com.ralmelin.level.ui.theme.TextSecondary
import com.ralmelin.level.ui.theme.TextWhite

/**
 * Stateless settings sheet: the current values come from settings, and every choice goes back to
 * the caller through its callback.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsSheet(
    sheetState: SheetState,
    settings: LevelSettings,
    sensorName: String,
    onAngleUnitSelected: (AngleUnit) -> Unit,
    onDampingSelected: (DampingMode) -> Unit,
    onHapticChanged: (Boolean) -> Unit,
    onBeepChanged: (Boolean) -> Unit,
    onPrecisionInfoRequested: () -> Unit,
    onDismiss: () -> Unit
) {
    // Swiping the sheet away or tapping outside it calls onDismiss; removing the sheet from the
    // composition is left to the caller.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = GraphiteSurface
    ) {
        // The column scrolls so the lower cards stay reachable when the sheet is shorter than its
        // content; the two padding calls add up to 16dp on the sides and 24dp at the bottom.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp)
                .padding(bottom = 24.dp)
        ) {
            Text(
                text = "SETTINGS",
                color = TextWhite,
                fontSize = 16.sp,
                fontWeight = FontWeight.ExtraBold,
                fontFamily = FontFamily.Monospace,
                letterSpacing = 1.sp
            )

            SettingsCard("ANGLE UNIT") {
                // Rows follow the declaration order of AngleUnit, so a new constant gets a row
                // with its label without changes here; only the row equal to settings.angleUnit is
                // marked.
                AngleUnit.entries.forEach { unit ->
                    ChoiceRow(unit.label, unit == settings.angleUnit) { onAngleUnitSelected(unit) }
                }
            }

            SettingsCard("DAMPING") {
                // Same pattern for damping: one row per DampingMode constant in declaration order,
                // marked when it equals settings.dampingMode.
                DampingMode.entries.forEach { mode ->
                    ChoiceRow(mode.label, mode == settings.dampingMode) { onDampingSelected(mode) }
                }
            }

            SettingsCard("FEEDBACK") {
                // toggleable calls the callback with the opposite of the current value, so
                // onHapticChanged receives the new state rather than a request to flip.
                SwitchRow("Haptic on level", settings.hapticEnabled, onHapticChanged)
                SwitchRow("Beep on level", settings.soundEnabled, onBeepChanged)
            }

            SettingsCard("ACTIVE SENSOR") {
                Text(
                    text = sensorName,
                    color = TextWhite,
                    fontSize = 12.sp,
                    fontFamily = FontFamily.Monospace
                )
                Spacer(Modifier.height(6.dp))
                // clip comes before clickable so the press ripple keeps the rounded corners, and
                // the padding comes after it so the padded area is part of the touch target.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(8.dp))
                        .clickable(role = Role.Button, onClick = onPrecisionInfoRequested)
                        .padding(vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // No description, since the text beside it already names the action and is
                    // read with the row.
                    Icon(Icons.Default.Info, contentDescription = null, tint = LimePrimary)
                    Spacer(Modifier.width(8.dp))
                    Text(text = "Precision notice", color = LimePrimary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                }
            }
        }
    }
}

/**
 * The Spacer is emitted before the card into the caller's Column, so every card, the first
 * included, sits 14dp below whatever precedes it. Clip and background come before border and
 * padding, so the fill follows the 12dp corners and the content is inset 12dp inside the 1dp
 * border.
 */
@Composable
private fun SettingsCard(title: String, content: @Composable ColumnScope.() -> Unit) {
    Spacer(Modifier.height(14.dp))
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(GraphiteCard)
            .border(1.dp, GraphiteBorder, RoundedCornerShape(12.dp))
            .padding(12.dp),
        verticalArrangement = Arrangement.Top
    ) {
        Text(
            text = title,
            color = LimePrimary,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.Monospace
        )
        Spacer(Modifier.height(4.dp))
        // The content lambda runs in this card's ColumnScope, so its rows stack below the title.
        content()
    }
}

/**
 * The row, not the RadioButton, handles the click: the button's onClick is null, and selectable
 * merges the label and the selected state into one node with the RadioButton role, which is the
 * node that lookups by text and selection find.
 */
@Composable
private fun ChoiceRow(label: String, selected: Boolean, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .selectable(selected = selected, role = Role.RadioButton, onClick = onClick),
        verticalAlignment = Alignment.CenterVertically
    ) {
        RadioButton(
            selected = selected,
            onClick = null,
            modifier = Modifier.padding(8.dp),
            colors = RadioButtonDefaults.colors(selectedColor = LimePrimary, unselectedColor = GraphiteMuted)
        )
        // Unselected labels are dimmed to TextSecondary so the chosen option stands out beside its
        // radio mark.
        Text(text = label, color = if (selected) TextWhite else TextSecondary, fontSize = 13.sp)
    }
}

/**
 * As in ChoiceRow, the Switch takes no clicks itself; toggleable on the row lets a tap on the
 * label flip it too, and the vertical padding lies inside the touch area.
 */
@Composable
private fun SwitchRow(label: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .toggleable(value = checked, role = Role.Switch, onValueChange = onCheckedChange)
            .padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(text = label, color = TextWhite, fontSize = 13.sp)
        Switch(
            checked = checked,
            onCheckedChange = null,
            colors = SwitchDefaults.colors(
                checkedThumbColor = LimeOnPrimary,
                checkedTrackColor = LimePrimary,
                uncheckedThumbColor = GraphiteMuted,
                uncheckedTrackColor = GraphiteCard,
                uncheckedBorderColor = GraphiteBorder
            )
        )
    }
}
