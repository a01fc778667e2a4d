/*
 * A form value that can't be edited here, drawn like a field so it lines up with the editable ones.
 */
package kz.torvelia.core.main_utils.orders

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.theme.optioColors

@Composable
fun ReadOnlyDisplayField(value: String) {
    val colors = optioColors()
    Text(
        text = value.ifBlank { "-" },
        modifier = Modifier.fillMaxWidth().border(1.dp, colors.border, RoundedCornerShape(6.dp)).padding(horizontal = 12.dp, vertical = 10.dp),
        color = colors.textPrimary,
        fontSize = 14.sp,
    )
}
