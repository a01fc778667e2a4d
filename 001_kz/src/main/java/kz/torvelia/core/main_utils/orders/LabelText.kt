/*
 * The small caption shown above a form field.
 */
package kz.torvelia.core.main_utils.orders

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import kz.torvelia.core.theme.optioColors

/**
 * Shows the given text as a caption in the theme's secondary text color at 12 sp and medium
 * weight; the text is shown as passed, with no lookup of its own.
 */
@Composable
fun LabelText(text: String) {
    Text(
        text = text,
        color = optioColors().textSecondary,
        fontSize = 12.sp,
        fontWeight = FontWeight.Medium
    )
}
