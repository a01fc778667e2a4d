/*
 * A rounded status label: success colour when the state is on, muted colour when it is off.
 */
package kz.torvelia.core.main_utils.admin

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The caller supplies the label text; active only picks the colour, so the same wording can show
 * either state.
 */
@Composable
internal fun StatusChip(text: String, active: Boolean) {
    val color = if (active) adminSuccess() else adminTextMuted()
    // Compose clamps the 999 dp radius to half the chip's height, which gives a pill shape at any
    // size. The background is the same colour at 12% opacity.
    Surface(shape = RoundedCornerShape(999.dp), color = color.copy(alpha = 0.12f)) {
        // The text keeps the full-strength colour, so it stands out against the faint tint behind
        // it.
        Text(
            text = text,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
            color = color,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
        )
    }
}
