/*
 * Draws a single order detail as a two-line column, a small muted caption over a larger
 * primary-colored value, using the shared theme palette.
 */
package kz.torvelia.core.main_utils.orders

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.theme.optioColors

// Stacks a muted label above its value, showing a dash when the value is blank.
@Composable
internal fun OrderDetailValue(label: String, value: String) {
    // The palette is read once so both lines use the same theme.
    val colors = optioColors()
    Column(verticalArrangement = Arrangement.spacedBy(2.dp), horizontalAlignment = Alignment.Start) {
        Text(label, color = colors.textMuted, fontSize = 12.sp)
        // ifBlank also covers whitespace-only values, so "  " shows a dash instead of an
        // empty-looking line.
        Text(value.ifBlank { "-" }, color = colors.textPrimary, fontSize = 15.sp)
    }
}
