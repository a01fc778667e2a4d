/*
 * Renders a compact warehouse summary as a row of two equal-width metric cards built from the
 * workspace state. The pulse composable derives totals from the balances and documents and passes
 * each card a label, a value and a note. The card lays these out using theme colors from
 * optioColors.
 */
package kz.torvelia.core.main_utils.warehouse

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.theme.optioColors

/**
 * A card with a small caption, a large one-line value and a one-line note. Label and note pass
 * through warehouseUiText here, but value is shown exactly as given, so callers must format
 * numbers themselves.
 */
@Composable
internal fun WarehouseMetric(
    label: String,
    value: String,
    note: String,
    modifier: Modifier = Modifier,
) {
    val c = optioColors()
    Card(
        modifier = modifier,
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(containerColor = c.card),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
        border = BorderStroke(1.dp, c.border),
    ) {
        Column(
            Modifier
                .fillMaxWidth()
                .padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(5.dp),
        ) {
            Text(
                warehouseUiText(label),
                color = c.textSecondary,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
            )
            // One line with an ellipsis keeps a long value, such as a money string, from wrapping
            // and growing the card.
            Text(
                value,
                color = c.textPrimary,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                warehouseUiText(note),
                color = c.textMuted,
                fontSize = 11.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

@Composable
internal fun WarehouseMobilePulse(state: WarehouseWorkspaceState) {
    optioColors()
    // Total stock value is the sum of stockValueTenge over all balances. With no balances it is
    // zero.
    val stockValue = state.balances.sumOf { it.stockValueTenge }
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Both cards use weight(1f), so they split the row width evenly after the 8.dp gap. The
        // note puts the number of balance rows into the {count} placeholder of the variant that
        // localizedUiText picks.
        WarehouseMetric(
            label = "Запасы",
            value = stockValue.toMoney(),
            note = localizedUiText(
                "{count} позиций",
                "{count} позиция",
                "{count} items",
                "{count} kalem",
                "count" to state.balances.size.toString(),
            ),
            modifier = Modifier.weight(1f),
        )
        // The value counts every document across all lists in the documents map, so lists of 3 and
        // 2 give 5. The note shows an updating message while state.loading is true.
        WarehouseMetric(
            label = "Документы",
            value = state.documents.values.sumOf { it.size }.toString(),
            note = warehouseUiText(if (state.loading) "Обновление…" else "Данные актуальны"),
            modifier = Modifier.weight(1f),
        )
    }
}
