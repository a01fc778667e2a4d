/*
 * Renders the stock filter controls: a search field, a low-stock toggle chip, and a button that
 * shows or hides a status filter group. Every control reads from and writes straight back to a
 * MutableState the caller owns. The composable keeps no state of its own, so the caller decides
 * how the search text and filters are applied. Labels come from retailUiText for the given
 * language.
 */
package kz.torvelia.core.presentation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kz.torvelia.core.i18n.OptioLanguage

@Composable
internal fun ColumnScope.RetailStocksCardContent(
    language: OptioLanguage,
    stockSearch: MutableState<String>,
    stockLowOnly: MutableState<Boolean>,
    stockFilterPanelOpen: MutableState<Boolean>,
    stockStatusFilter: MutableState<String>,
) {
    Column(
        modifier = Modifier.padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Each keystroke replaces stockSearch with the full field text, and singleLine keeps the
        // query on one line.
        OutlinedTextField(
            value = stockSearch.value,
            onValueChange = { stockSearch.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(retailUiText(RetailUiText.SearchStockItem, language)) },
            singleLine = true,
        )
        // Clicking flips the shared flag, so the chip's selected look always follows
        // stockLowOnly.value.
        FilterChip(
            selected = stockLowOnly.value,
            onClick = { stockLowOnly.value = !stockLowOnly.value },
            label = { Text(retailUiText(RetailUiText.LowOnly, language)) },
        )
        TextButton(onClick = { stockFilterPanelOpen.value = !stockFilterPanelOpen.value }) {
            // The label follows the panel state: HideFilters while it is open, Filters while it is
            // closed.
            Text(
                if (stockFilterPanelOpen.value) {
                    retailUiText(RetailUiText.HideFilters, language)
                } else {
                    retailUiText(RetailUiText.Filters, language)
                },
            )
        }
        // The group is composed only while the panel is open, and closing the panel does not reset
        // stockStatusFilter, so a chosen status keeps applying while hidden.
        if (stockFilterPanelOpen.value) {
            // Four fixed status strings are offered as they are, and the chosen string itself is
            // stored in stockStatusFilter.
            RetailFilterGroup(
                title = retailUiText(RetailUiText.Status, language),
                values = listOf("Все", "В продаже", "Низкий остаток", "Нет остатка"),
                selected = stockStatusFilter.value,
                onSelected = { stockStatusFilter.value = it },
            )
        }
    }
}
