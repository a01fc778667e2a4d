/*
 * One text cell of a retail table row, sized by its weight; a headline cell is bold and the caller
 * may give its colour.
 */
package kz.torvelia.core.presentation

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp

@Composable
internal fun RowScope.TableCell(
    text: String,
    weight: Float,
    headline: Boolean = false,
    color: Color = if (headline) retailTextPrimary() else retailTextSecondary(),
) {
    Text(
        text = text,
        modifier = Modifier.weight(weight),
        color = color,
        fontSize = 13.sp,
        fontWeight = if (headline) FontWeight.SemiBold else FontWeight.Normal,
        maxLines = 2,
        overflow = TextOverflow.Ellipsis,
    )
}
