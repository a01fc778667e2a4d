/*
 * One "label: value" line of a mobile console card, for a column the table view made visible.
 */
package kz.torvelia.core.main_utils.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp

@Composable
internal fun MobileExtraLine(label: String, value: String) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, color = adminTextMuted(), fontSize = 12.sp)
        Text(value, color = adminTextPrimary(), fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}
