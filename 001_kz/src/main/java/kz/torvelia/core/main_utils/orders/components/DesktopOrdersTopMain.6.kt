/*
 * Private helpers for an orders top bar. The MutableState<Boolean> extensions open and close
 * menus. The filter updaters copy an OrderFilterState with one field changed and pass it to a
 * callback. A cycler steps through dropdown options, and two DrawScope extensions draw a bottom
 * border line. None of these helpers holds state of its own; every change goes through the
 * caller's state or callback.
 */
package kz.torvelia.core.main_utils.orders.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp

private fun ignorePreset(it: SavedOrderFilterPreset) = Unit

private fun ignoreText(it: String) = Unit

private fun MutableState<Boolean>.isExpanded(): Boolean = value

private fun MutableState<Boolean>.setExpanded(expanded: Boolean) {
    value = expanded
}

private fun MutableState<Boolean>.isStatusExpanded(): Boolean = value

private fun MutableState<Boolean>.setStatusExpanded(expanded: Boolean) {
    value = expanded
}

private fun MutableState<Boolean>.onMenuExpandedChange(expanded: Boolean) {
    setExpanded(expanded)
}

private fun MutableState<Boolean>.onStatusExpandedChange(expanded: Boolean) {
    setStatusExpanded(expanded)
}

// Thin border line along the bottom edge.
private fun DrawScope.drawDesktopDivider() {
    // The line is drawn half a stroke up from the bottom so the whole stroke stays inside the
    // drawn area.
    val stroke = 0.5.dp.toPx()
    drawLine(
        color = Color(0xFF18779C),
        start = Offset(0f, size.height - stroke / 2),
        end = Offset(size.width, size.height - stroke / 2),
        strokeWidth = stroke,
    )
}

private fun MutableState<Boolean>.onManageFieldsSelected(
    onManageFields: () -> Unit,
    it: String,
) {
    // The menu is closed before the callback runs, and the string argument is never read.
    setExpanded(false)
    onManageFields()
}

private fun updateStatusFilter(
    onFiltersChange: (OrderFilterState) -> Unit,
    filters: OrderFilterState,
    value: String,
) {
    onFiltersChange(filters.copy(status = value))
}

private fun updatePeriodFilter(
    onFiltersChange: (OrderFilterState) -> Unit,
    filters: OrderFilterState,
    title: String,
) {
    // The period is matched by its title, and an unknown title falls back to ALL instead of
    // failing.
    val period = OrderPeriodFilter.entries.firstOrNull { it.title == title }
        ?: OrderPeriodFilter.ALL
    onFiltersChange(filters.copy(period = period))
}

private fun updatePaymentFilter(
    onFiltersChange: (OrderFilterState) -> Unit,
    filters: OrderFilterState,
    value: String,
) {
    onFiltersChange(filters.copy(payment = value))
}

private fun updateManagerFilter(
    onFiltersChange: (OrderFilterState) -> Unit,
    filters: OrderFilterState,
    value: String,
) {
    onFiltersChange(filters.copy(manager = value))
}

// Selects the option following the one the label currently ends with, wrapping around.
private fun cycleDropdownOption(options: List<String>, onSelect: (String) -> Unit, label: String) {
    // For options [A, B, C], the label "Status: B" gives index 1 and then selects C. The label
    // "Status: C" gives index 2 and wraps round to A.
    val current = options.firstOrNull { label.endsWith(it) } ?: options.firstOrNull().orEmpty()
    val currentIndex = options.indexOf(current).takeIf { it >= 0 } ?: 0
    // With an empty list, coerceAtLeast(1) avoids a modulo by zero, and getOrNull then returns
    // null, so nothing is selected.
    val nextIndex = (currentIndex + 1) % options.size.coerceAtLeast(1)
    options.getOrNull(nextIndex)?.let { onSelect(it) }
}

// Thin border line along the bottom edge.
private fun DrawScope.drawMobileDivider() {
    val stroke = 0.5.dp.toPx()
    drawLine(
        color = Color(0xFF18779C),
        start = Offset(0f, size.height - stroke / 2),
        end = Offset(size.width, size.height - stroke / 2),
        strokeWidth = stroke,
    )
}
