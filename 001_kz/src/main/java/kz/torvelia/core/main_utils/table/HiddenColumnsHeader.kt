/*
 * Shows the heading above the section of hidden columns. The heading is a small, bold,
 * secondary-colored localized label followed by the number of hidden columns.
 */
package kz.torvelia.core.main_utils.table

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.theme.OptioThemeColors

/**
 * Declared on LazyItemScope, so it can only be called inside a lazy list item. An empty list shows
 * a count of 0.
 */
@Composable
internal fun LazyItemScope.HiddenColumnsHeader(
    hiddenColumns: List<PersonalTableColumn>,
    colors: OptioThemeColors
) {
    Text(
        // "{count}" is substituted by localizedUiText from the given pair.
        text = localizedUiText(
            ru = "Доступные поля · {count}",
            kk = "Қолжетімді өрістер · {count}",
            en = "Available fields · {count}",
            tr = "Kullanilabilir alanlar · {count}",
            "count" to hiddenColumns.size.toString()
        ),
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 10.dp),
        color = colors.textSecondary,
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold
    )
}
