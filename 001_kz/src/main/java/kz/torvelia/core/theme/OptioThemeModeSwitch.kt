/*
 * A three-button control for choosing system, light or dark theme mode. The parameterless overload
 * reads the current mode from the device appearance snapshot and writes changes back through
 * setMode. The stateless overload only draws the buttons and reports taps, so callers that hold
 * their own mode can use it directly. The selected button is worked out again on every
 * recomposition by comparing the given mode with each option.
 */
package kz.torvelia.core.theme

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Computer
import androidx.compose.material.icons.filled.DarkMode
import androidx.compose.material.icons.filled.WbSunny
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun OptioThemeModeSwitch(modifier: Modifier = Modifier) {
    val appearance = currentDeviceAppearance()
    // collectAsState subscribes to the snapshot flow, so a mode change made anywhere recomposes
    // this switch with the new selection.
    val snapshot by appearance.snapshot.collectAsState()
    OptioThemeModeSwitch(
        selected = snapshot.mode,
        onSelected = appearance::setMode,
        modifier = modifier,
    )
}

@Composable
fun OptioThemeModeSwitch(
    selected: OptioThemeMode,
    onSelected: (OptioThemeMode) -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = optioColors()
    // List order fixes the left-to-right button order, and each description is the accessibility
    // label read for that icon-only button.
    val options = listOf(
        ThemeModeOption(OptioThemeMode.SYSTEM, Icons.Default.Computer, "Системная тема"),
        ThemeModeOption(OptioThemeMode.LIGHT, Icons.Default.WbSunny, "Светлая тема"),
        ThemeModeOption(OptioThemeMode.DARK, Icons.Default.DarkMode, "Темная тема"),
    )

    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(22.dp),
        color = colors.card.copy(alpha = 0.72f),
        border = BorderStroke(1.dp, colors.border.copy(alpha = 0.8f)),
    ) {
        Row(modifier = Modifier.padding(3.dp), horizontalArrangement = Arrangement.spacedBy(2.dp), verticalAlignment = Alignment.CenterVertically) {
            options.forEach { option ->
                val isSelected = selected == option.mode
                // Tapping the option that is already selected still calls onSelected with the same
                // mode; nothing here filters repeats.
                IconButton(
                    onClick = { onSelected(option.mode) },
                    modifier = Modifier
                        .size(34.dp)
                        .background(
                            color = if (isSelected) colors.accent.copy(alpha = 0.22f) else Color.Transparent,
                            shape = RoundedCornerShape(18.dp),
                        ),
                ) {
                    // The selected icon grows from 17 to 19 dp and takes the accent tint, adding
                    // to the 22 percent accent pill drawn behind it.
                    Icon(
                        imageVector = option.icon,
                        contentDescription = option.contentDescription,
                        modifier = Modifier.size(if (isSelected) 19.dp else 17.dp),
                        tint = if (isSelected) colors.accent else colors.textSecondary,
                    )
                }
            }
        }
    }
}
