/*
 * One text cell of a console table row, sized by its weight; the headline cell is bold.
 */
package kz.torvelia.core.main_utils.admin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp

@Composable
internal fun RowScope.TableCell(text: String, weight: Float, headline: Boolean = false) {
    Text(
        text = text,
        modifier = Modifier.weight(weight),
        color = if (headline) adminTextPrimary() else adminTextSecondary(),
        fontSize = 13.sp,
        fontWeight = if (headline) FontWeight.SemiBold else FontWeight.Normal,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}
