/*
 * Renders the row-by-row preview of an import as a heading, an optional note when the list is cut
 * short, and a horizontally scrollable table of row number, action, natural key and errors.
 */
package kz.torvelia.core.main_utils.admin

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.auth.api.ImportCenterPreviewDto
import kz.torvelia.core.i18n.localizedUiText

@Composable
internal fun ColumnScope.rows(data: ImportCenterPreviewDto) {
    Text(
        localizedUiText("Строки", "Жолдар", "Rows", "Satırlar"),
        fontWeight = FontWeight.Bold,
    )
    // The notice shows only above 250 rows and reports the full size, so 400 rows reads as the
    // first 250 of 400.
    if (data.rows.size > 250) {
        Text(
            localizedUiText(
                "Показаны первые 250 из {count} строк. Все строки проверены backend.",
                "{count} жолдың алғашқы 250-і көрсетілді. Барлық жол backend арқылы тексерілді.",
                "Showing the first 250 of {count} rows. All rows were validated by the backend.",
                "{count} satırın ilk 250'si gösteriliyor. Tüm satırlar backend tarafından doğrulandı.",
                "count" to data.rows.size.toString(),
            ),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 12.sp,
        )
    }
    Box(modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState())) {
        // The fixed columns and three 12 dp gaps take 54 + 90 + 180 + 36 = 360 dp, so the 720 dp
        // minimum leaves room for the errors column; narrower screens scroll sideways.
        Column(modifier = Modifier.widthIn(min = 720.dp)) {
            // This cap must match the 250 threshold above, or the notice will disagree with what
            // is drawn.
            data.rows.take(250).forEach { row ->
                Row(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text("#${row.rowNumber}", modifier = Modifier.width(54.dp))
                    Text(
                        row.action,
                        modifier = Modifier.width(90.dp),
                        color = row.action.actionColor(),
                        fontWeight = FontWeight.Bold,
                    )
                    // Long keys are clipped to one line with an ellipsis so they cannot widen the
                    // row and shift the errors column.
                    Text(row.naturalKey, modifier = Modifier.width(180.dp), overflow = TextOverflow.Ellipsis, maxLines = 1)
                    Text(
                        row.errors.joinToString(" · ").ifBlank {
                            localizedUiText("Готово", "Дайын", "Ready", "Hazır")
                        },
                        color = if (row.errors.isEmpty()) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.error,
                    )
                }
                // A divider follows every row, including the last one.
                HorizontalDivider()
            }
        }
    }
}
