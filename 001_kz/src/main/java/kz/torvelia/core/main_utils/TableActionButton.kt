/*
 * A small text button for the actions of a table row; a danger action is drawn in the danger
 * colour.
 */
package kz.torvelia.core.main_utils

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.theme.optioColors

@Composable
fun TableActionButton(
    text: String,
    danger: Boolean = false,
    onClick: () -> Unit
) {
    val colors = optioColors()
    TextButton(
        onClick = onClick,
        contentPadding = PaddingValues(horizontal = 8.dp, vertical = 4.dp)
    ) {
        Text(text = text, color = if (danger) colors.danger else colors.accent, fontSize = 12.sp)
    }
}
