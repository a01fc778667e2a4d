/*
 * Renders the orders filter bar as a row of toggle and dropdown controls that hold no filter state
 * themselves. Each control builds a new OrderFilterState from the current one with copy, changing
 * a single field, and passes it to onFiltersChange, so the caller owns and stores the state.
 */
package kz.torvelia.core.main_utils.orders.components

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kz.torvelia.core.i18n.OptioStringKey
import kz.torvelia.core.i18n.OptioStrings

// Filters row of the orders top bar: chips and dropdowns in a horizontally
// scrollable row, each wired to the filter state.
@Composable
private fun OrderFiltersRow(
    filters: OrderFilterState,
    onFiltersChange: (OrderFilterState) -> Unit,
    statusOptions: List<String>,
    paymentOptions: List<String>,
    managerOptions: List<String>,
) {
    // rememberScrollState keeps the scroll offset across recompositions, so the controls can be
    // wider than the screen without the row jumping back to the start.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState()),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The click flips withLinesOnly from its current value. All other fields carry over
        // unchanged through copy.
        OrderOptionChip(
            label = OptioStrings.t(OptioStringKey.OrderFilterProducts),
            selected = filters.withLinesOnly,
            onClick = { onFiltersChange(filters.copy(withLinesOnly = !filters.withLinesOnly)) },
        )
        OrderDropdownChip(
            label = "${OptioStrings.t(OptioStringKey.OrderFilterStatus)}: ${filters.status}",
            options = statusOptions,
            onSelect = { value -> onFiltersChange(filters.copy(status = value)) },
        )
        // The options are the enum titles, and a selected title is mapped back with first. If two
        // entries had the same title, the earlier one would win.
        OrderDropdownChip(
            label = filters.period.title,
            options = OrderPeriodFilter.entries.map { it.title },
            onSelect = { title ->
                onFiltersChange(filters.copy(period = OrderPeriodFilter.entries.first { it.title == title }))
            },
        )
        OrderDropdownChip(
            label = "${OptioStrings.t(OptioStringKey.OrderFilterPayment)}: ${filters.paymentType}",
            options = paymentOptions,
            onSelect = { value -> onFiltersChange(filters.copy(paymentType = value)) },
        )
        OrderDropdownChip(
            label = "${OptioStrings.t(OptioStringKey.OrderFilterCreatedBy)}: ${filters.manager}",
            options = managerOptions,
            onSelect = { value -> onFiltersChange(filters.copy(manager = value)) },
        )
        // Reset sends a default-built OrderFilterState. The button is disabled while
        // hasActiveFilters is false, so an empty reset is never sent.
        TextButton(
            onClick = { onFiltersChange(OrderFilterState()) },
            enabled = filters.hasActiveFilters,
        ) { Text(OptioStrings.t(OptioStringKey.OrderFilterReset) + " ×") }
    }
}
