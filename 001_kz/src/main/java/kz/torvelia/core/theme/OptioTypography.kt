/*
 * Text styles read by name outside MaterialTheme; the colour is left to the caller.
 */
package kz.torvelia.core.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

object OptioTypography {
    val bodySmall = TextStyle(fontSize = 12.sp, lineHeight = 16.sp)
    val labelMedium = TextStyle(fontSize = 12.sp, lineHeight = 16.sp, fontWeight = FontWeight.Medium)
}
