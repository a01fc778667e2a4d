/*
 * A compact console button whose look is picked by style; the caller gives its text, text size and
 * click.
 */
package kz.torvelia.core.main_utils.admin

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import kz.torvelia.core.theme.optioColors

enum class OptioButtonStyle {
    SURFACE,
}

@Composable
fun OptioButton(
    text: String,
    style: OptioButtonStyle,
    fontSize: TextUnit,
    onClick: () -> Unit,
) {
    val colors = optioColors()
    when (style) {
        // A card-coloured button with a thin border, for actions beside other content.
        OptioButtonStyle.SURFACE -> OutlinedButton(
            onClick = onClick,
            shape = RoundedCornerShape(8.dp),
            border = BorderStroke(1.dp, colors.border),
            colors = ButtonDefaults.outlinedButtonColors(
                containerColor = colors.card,
                contentColor = colors.textPrimary,
            ),
        ) { Text(text, fontSize = fontSize) }
    }
}
