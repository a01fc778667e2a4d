/*
 * Builds the header of the orders screen: a search field, archive, create and overflow actions,
 * filter selectors, saved filter presets and a summary of counts and amount. DesktopOrdersTopMain
 * owns the flags that open the overflow menu and the status dropdown, and when isDesktop() is
 * false it passes them to MobileOrdersTopMain as toggle, dismiss and set lambdas. No control
 * changes filter state itself. Each selector or toggle builds a copy of OrderFilterState and sends
 * it up through onFiltersChange, so the caller must pass the new state back in before the UI
 * changes. While the archive is shown, the create, overflow and filter controls are hidden and a
 * clear-archive button appears.
 */
package kz.torvelia.core.main_utils.orders.components

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.closeFullScreenPainter
import kz.torvelia.core.filterPainter
import kz.torvelia.core.fullScreenPainter
import kz.torvelia.core.isDesktop
import kz.torvelia.core.showScopePainter
import kz.torvelia.core.i18n.OptioStringKey
import kz.torvelia.core.i18n.OptioStrings
import kz.torvelia.core.main_utils.GradientOutlinedTextField
import kz.torvelia.core.main_utils.components.CustomOutlinedButton
import kz.torvelia.core.main_utils.components.MoreOptionsButton
import androidx.compose.material3.TextButton
import androidx.compose.material3.FilterChip
import androidx.compose.ui.text.style.TextOverflow
import kotlin.math.round
import kz.torvelia.core.i18n.localizedUiText
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.drawscope.DrawScope

/**
 * Top-level constant for the "all" filter value ("Все"), the default of OrderFilterState's fields.
 */
const val ALL_FILTER = "\u0412\u0441\u0435"

/**
 * Entry point for the header. It chooses the mobile or desktop layout at run time. The desktop
 * layout stacks four parts: the action row, the filter selectors, the preset buttons and the
 * result summary. The counts and amount come in already computed by the caller, and this function
 * only chooses which of them to show.
 */
@Composable
fun DesktopOrdersTopMain(
    searchQuery: String,
    onSearchChange: (String) -> Unit,
    filters: OrderFilterState,
    onFiltersChange: (OrderFilterState) -> Unit,
    statusOptions: List<String>,
    paymentOptions: List<String>,
    managerOptions: List<String>,
    savedFilterPresets: List<SavedOrderFilterPreset> = emptyList(),
    onSaveFilterPreset: () -> Unit = {},
    onApplyFilterPreset: (SavedOrderFilterPreset) -> Unit = {},
    onRemoveFilterPreset: (String) -> Unit = {},
    totalOrderCount: Int,
    filteredOrderCount: Int,
    filteredAmount: Double,
    onToggleFullScreen: () -> Unit,
    isFullScreen: Boolean,
    onOrderClick: (String) -> Unit,
    canCreateOrders: Boolean = true,
    onCreateOrder: () -> Unit,
    onManageFields: () -> Unit,
    isShowingArchive: Boolean,
    onArchiveClick: () -> Unit,
    onClearArchive: () -> Unit
) {

    // Remembered here, not in the children, so the overflow menu stays open across recompositions.
    // The desktop MoreOptionsButton and the mobile branch's lambdas both read and write this one
    // flag.
    var menuExpanded by remember { mutableStateOf(false) }
    // Only the mobile branch gets this flag.
    var statusExpanded by remember { mutableStateOf(false) }

    // The early return after the mobile call is what stops the desktop Column below from also
    // being emitted on non-desktop platforms.
    if (!isDesktop()) {
        MobileOrdersTopMain(
            searchQuery = searchQuery,
            onSearchChange = onSearchChange,
            onCreateOrder = onCreateOrder,
            canCreateOrders = canCreateOrders,
            onManageFields = onManageFields,
            filters = filters,
            onFiltersChange = onFiltersChange,
            statusOptions = statusOptions,
            paymentOptions = paymentOptions,
            managerOptions = managerOptions,
            isShowingArchive = isShowingArchive,
            onArchiveClick = onArchiveClick,
            onClearArchive = onClearArchive,
            menuExpanded = menuExpanded,
            statusExpanded = statusExpanded,
            onMenuToggle = { menuExpanded = !menuExpanded },
            onStatusToggle = { statusExpanded = !statusExpanded },
            onDismissMenu = { menuExpanded = false },
            onDismissStatus = { statusExpanded = false },
            onMenuExpandedChange = { menuExpanded = it },
            onStatusExpandedChange = { statusExpanded = it }
        )
        return
    }
    // drawBehind comes before padding in the chain, so the size it sees includes the padding. The
    // 1dp divider is therefore drawn along the outer bottom edge of the whole header, not under
    // the inner content.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .drawBehind {
                // нижний разделитель
                drawLine(
                    color = Color.White.copy(alpha = 0.1f),
                    start = Offset(0f, size.height),
                    end = Offset(size.width, size.height),
                    strokeWidth = 1.dp.toPx()
                )
            }
            .padding(horizontal = 10.dp, vertical = 6.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {

        // СТРОКА 1 — всегда в одну строку
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Поиск — фиксированная ширина + высота
            GradientOutlinedTextField(
                value = searchQuery,
                onValueChange = onSearchChange,
                placeholder = OptioStrings.t(OptioStringKey.OrderSearchPlaceholderFull),
                modifier = Modifier
                    .width(360.dp)
                    .height(40.dp)
            )

            // The outer row uses SpaceBetween, which pins the 360dp search field to the left and
            // pushes this group of actions to the right edge.
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {

                // Clearing the archive is only offered while the archive is on screen. The call
                // goes straight to the caller without confirmation.
                if (isShowingArchive) {
                    CustomOutlinedButton(
                        text = OptioStrings.t(OptioStringKey.OrderClearArchive),
                        onClick = onClearArchive
                    )
                }

                // One button serves both to enter the archive and to go back. Only its label
                // changes, and both cases call onArchiveClick, so the caller must flip
                // isShowingArchive.
                CustomOutlinedButton(
                    text = if (isShowingArchive) "← ${OptioStrings.t(OptioStringKey.OrderBack)}" else OptioStrings.t(OptioStringKey.OrderArchive),
                    onClick = onArchiveClick
                )

                // In archive mode the row keeps only the clear and back buttons. Creating,
                // managing fields, scope, fullscreen and filter icons all need the normal list.
                if (!isShowingArchive) {
                    if (canCreateOrders) {
                        CustomOutlinedButton(
                            text = OptioStrings.t(OptioStringKey.OrderCreateShortButton),
                            onClick = onCreateOrder
                        )
                    }

                    // onExpandedChange ignores the value it is given and toggles instead.
                    // onItemSelected closes the menu before calling onManageFields, whichever item
                    // was chosen.
                    MoreOptionsButton(
                        text = OptioStrings.t(OptioStringKey.OrderMore),
                        menuExpanded = menuExpanded,
                        onMenuToggle = { menuExpanded = !menuExpanded },
                        onDismissMenu = { menuExpanded = false },
                        onMenuItemClick = {
                            menuExpanded = false
                            onManageFields()
                        }
                    )

                    // A click flips withLinesOnly on a copy of the current filters. The icon does
                    // not change with the flag, so the only sign of the new state is the filtered
                    // list the caller renders.
                    Box(
                        modifier = Modifier
                            .size(40.dp)
                            .clickable { onFiltersChange(filters.copy(withLinesOnly = !filters.withLinesOnly)) }
                            .clip(RoundedCornerShape(10.dp))
                            .background(Color.Transparent),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            painter = showScopePainter,
                            contentDescription = OptioStrings.t(OptioStringKey.OrderWithProductsOnly),
                            modifier = Modifier.size(40.dp),
                            tint = Color.Unspecified
                        )
                    }

                    // The caller owns fullscreen state. The icon and its content description both
                    // follow isFullScreen, so they switch only after the caller passes the new
                    // value back.
                    Box(
                        modifier = Modifier
                            .size(40.dp)
                            .clip(RoundedCornerShape(10.dp))
                            .background(Color.Transparent)
                            .clickable { onToggleFullScreen() },
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            painter = if (isFullScreen) closeFullScreenPainter else fullScreenPainter,
                            contentDescription = if (isFullScreen) OptioStrings.t(OptioStringKey.OrderCloseFullscreen) else OptioStrings.t(OptioStringKey.OrderOpenFullscreen),
                            modifier = Modifier.size(40.dp),
                            tint = Color.Unspecified
                        )
                    }

                    Box(
                        modifier = Modifier
                            .size(40.dp)
                            .clip(RoundedCornerShape(10.dp))
                            .background(Color.Transparent),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            painter = filterPainter,
                            contentDescription = OptioStrings.t(OptioStringKey.OrderFilter),
                            modifier = Modifier.size(40.dp),
                            tint = Color.Unspecified
                        )
                    }
                }
            }
        }

        // строка фильтров
        OrderFiltersRow(
            filters = filters,
            onFiltersChange = onFiltersChange,
            statusOptions = statusOptions,
            paymentOptions = paymentOptions,
            managerOptions = managerOptions
        )

        // Saving a preset is enabled only when some filter is active or the search text is not
        // blank, so a preset that equals "no filtering" cannot be saved. The same condition is
        // passed to OrderResultSummary below.
        SavedOrderFiltersRow(
            presets = savedFilterPresets,
            canSavePreset = filters.hasActiveFilters || searchQuery.isNotBlank(),
            onSavePreset = onSaveFilterPreset,
            onApplyPreset = onApplyFilterPreset,
            onRemovePreset = onRemoveFilterPreset
        )

        // When filters or search are active the summary shows the filtered count and the total
        // next to it. Otherwise it shows the total alone.
        OrderResultSummary(
            totalOrderCount = totalOrderCount,
            filteredOrderCount = filteredOrderCount,
            filteredAmount = filteredAmount,
            hasActiveFilters = filters.hasActiveFilters || searchQuery.isNotBlank(),
            isArchive = isShowingArchive
        )
    }
}

/**
 * Row of preset buttons. The save button comes first, then an apply button and a delete button for
 * each saved preset.
 */
@Composable
private fun SavedOrderFiltersRow(
    presets: List<SavedOrderFilterPreset>,
    canSavePreset: Boolean,
    onSavePreset: () -> Unit,
    onApplyPreset: (SavedOrderFilterPreset) -> Unit,
    onRemovePreset: (String) -> Unit
) {
    val scrollState = rememberScrollState()

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(scrollState),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Stays disabled until the header's condition holds: an active filter or a non-blank
        // search.
        CustomOutlinedButton(
            text = OptioStrings.t(OptioStringKey.OrderSavePreset),
            onClick = onSavePreset,
            enabled = canSavePreset
        )
        // Sorting by a Boolean in descending order puts true first, so default presets lead. The
        // sort is stable, so the others keep their order. For example, [A, B(default), C] becomes
        // [B, A, C].
        presets
            .sortedByDescending { it.isDefault }
            .forEach { preset ->
                CustomOutlinedButton(
                    text = if (preset.isDefault) {
                        "★ ${preset.title}"
                    } else {
                        // A default preset shows a star before its raw name. Any other preset gets
                        // a label formatted from the OrderPresetName template.
                        OptioStrings.fmt(OptioStringKey.OrderPresetName, preset.title)
                    },
                    onClick = { onApplyPreset(preset) }
                )
                // Deletion passes only the preset id. Applying passes the whole preset object.
                CustomOutlinedButton(
                    text = OptioStrings.fmt(OptioStringKey.OrderDeletePreset, preset.title),
                    onClick = { onRemovePreset(preset.id) }
                )
            }
    }
}

/*
 * Renders the orders filter bar as a row of toggle and dropdown controls that hold no filter state
 * themselves. Each control builds a new OrderFilterState from the current one with copy, changing
 * a single field, and passes it to onFiltersChange, so the caller owns and stores the state.
 */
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

/*
 * Order filter chips for Compose: one toggles on a caller-given flag, the other moves to the next
 * option in a list on each click.
 */
@Composable
internal fun OrderOptionChip(
    label: String,
    selected: Boolean,
    onClick: () -> Unit
) {
    FilterChip(
        selected = selected,
        onClick = onClick,
        label = { Text(label) }
    )
}

@Composable
internal fun OrderDropdownChip(
    label: String,
    options: List<String>,
    onSelect: (String) -> Unit
) {
    val selected = !label.endsWith("Все") && label != OrderPeriodFilter.ALL.title

    // Keyed on options, label and onSelect, so the click lambda is rebuilt only when one of them
    // changes.
    val onClick = remember(options, label, onSelect) {
        {
            // Moves on to the option after the current label
            if (options.isNotEmpty()) {
                val currentIndex = options.indexOfFirst { label == it || label.endsWith(": $it") }
                // If no option matches the label, indexOfFirst gives -1 and the first option is picked;
                // with three options and the label at index 2, (2+1)%3 wraps to 0.
                onSelect(options[(currentIndex + 1) % options.size])
            }
        }
    }

    FilterChip(
        selected = selected,
        onClick = onClick,
        label = { Text(label) }
    )
}

private data class OrderPeriodRange(
    val startDay: Int,
    val endDay: Int
)

/*
 * Lays out a stacked top bar for the orders screen: a search field, a row of action buttons, and
 * the order filters, all separated from the content below by a thin divider. It keeps no state of
 * its own. The caller supplies the query, filters, archive mode and permission flags as plain
 * values. Every edit or click goes back through the matching callback, so the caller must feed the
 * updated values back in to see a change.
 */
// Mobile orders top bar: search field, archive and create buttons, and the filters row.
@Composable
private fun MobileOrdersTopMain(
    searchQuery: String,
    onSearchChange: (String) -> Unit,
    onCreateOrder: () -> Unit,
    canCreateOrders: Boolean,
    onManageFields: () -> Unit,
    filters: OrderFilterState,
    onFiltersChange: (OrderFilterState) -> Unit,
    statusOptions: List<String>,
    paymentOptions: List<String>,
    managerOptions: List<String>,
    isShowingArchive: Boolean,
    onArchiveClick: () -> Unit,
    onClearArchive: () -> Unit,
    menuExpanded: Boolean,
    statusExpanded: Boolean,
    onMenuToggle: () -> Unit,
    onStatusToggle: () -> Unit,
    onDismissMenu: () -> Unit,
    onDismissStatus: () -> Unit,
    onMenuExpandedChange: (Boolean) -> Unit,
    onStatusExpandedChange: (Boolean) -> Unit,
) {
    // drawBehind comes before padding in the modifier chain, so the divider is drawn across the
    // full outer bounds, not inside the 10dp inset.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .drawBehind {
                // Bottom divider line
                val strokeWidth = 1.dp.toPx()
                // Centring the stroke half a stroke above the bottom edge keeps the whole line
                // inside the bounds; at density 2 the stroke is 2px, and with height 100px the
                // line sits at y=99 and covers 98 to 100.
                val y = size.height - strokeWidth / 2
                drawLine(
                    color = Color.LightGray,
                    start = Offset(0f, y),
                    end = Offset(size.width, y),
                    strokeWidth = strokeWidth
                )
            }
            .padding(10.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // Arguments are passed by position, so their order must match the field's parameter order.
        GradientOutlinedTextField(
            searchQuery,
            onSearchChange,
            OptioStrings.t(OptioStringKey.OrderSearchPlaceholderShort),
            Modifier
                .fillMaxWidth()
                .height(40.dp)
        )

        // Archive toggle plus either clear-archive or create button
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Weighted boxes split the row evenly; when only this button is shown, it takes the
            // full width, and with two buttons each gets half after the 8dp gap.
            Box(
                modifier = Modifier.weight(1f)
            ) {
                // The same callback both enters and leaves the archive, so the caller decides the
                // direction from its own isShowingArchive.
                CustomOutlinedButton(
                    text = if (isShowingArchive) OptioStrings.t(OptioStringKey.OrderBack) else OptioStrings.t(OptioStringKey.OrderArchive),
                    onClick = onArchiveClick
                )
            }
            // Archive mode takes priority, so the create button stays hidden while viewing the
            // archive even when canCreateOrders is true.
            if (isShowingArchive) {
                Box(
                    modifier = Modifier.weight(1f)
                ) {
                    CustomOutlinedButton(
                        text = OptioStrings.t(OptioStringKey.OrderClearArchive),
                        onClick = onClearArchive
                    )
                }
            } else if (canCreateOrders) {
                Box(
                    modifier = Modifier.weight(1f)
                ) {
                    CustomOutlinedButton(
                        text = OptioStrings.t(OptioStringKey.OrderCreateShortButton),
                        onClick = onCreateOrder
                    )
                }
            }
        }

        // The filter row gets the current filters and option lists, and reports each change only
        // through onFiltersChange.
        OrderFiltersRow(
            filters = filters,
            onFiltersChange = onFiltersChange,
            statusOptions = statusOptions,
            paymentOptions = paymentOptions,
            managerOptions = managerOptions
        )
    }
}

/*
 * Draws a compact summary banner for an order list, with a title, a line saying how many orders
 * are shown, and the filtered total in tenge. The counts are placed into a localized template, and
 * the amount goes through a digit-grouping helper. A separate helper turns stored Russian filter
 * labels into the current interface language.
 */
@Composable
private fun OrderResultSummary(
    totalOrderCount: Int,
    filteredOrderCount: Int,
    filteredAmount: Double,
    hasActiveFilters: Boolean,
    isArchive: Boolean
) {
    val title = if (isArchive) OptioStrings.t(OptioStringKey.OrderArchiveTitle)
    else OptioStrings.t(OptioStringKey.OrderOrdersTitle)
    // With filters active, 5 of 12 orders gives "5 из 12"; without filters, only "5" is shown.
    val scope = if (hasActiveFilters) "$filteredOrderCount из $totalOrderCount"
    else "$filteredOrderCount"
    // The localized template picked here must contain "{scope}", since only that placeholder is
    // replaced with the count text.
    val scopeText = OptioStrings.t(
        if (hasActiveFilters) OptioStringKey.OrderFilteredScope
        else OptioStringKey.OrderShownScope
    ).replace("{scope}", scope)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(Color(0x1418779C))
            .padding(horizontal = 10.dp, vertical = 7.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Weight 1 lets this column take whatever width the amount leaves, so a long scope line is
        // cut with an ellipsis while the total stays whole.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(1.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(title, color = Color(0xFF18779C), fontSize = 11.sp, fontWeight = FontWeight.Bold, maxLines = 1)
            Text(
                scopeText,
                color = Color(0xFF7B8BA3),
                fontSize = 11.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
        Text(
            "${filteredAmount.orderSummaryMoneyText()} ₸",
            color = Color(0xFF36C06A),
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1
        )
    }
}

// Rounds to whole units and groups the digits by thousands with spaces.
internal fun Double.orderSummaryMoneyText(): String {
    // kotlin.math.round sends halves to the even neighbour, so 2.5 becomes 2 and 3.5 becomes 4.
    val rounded = round(this).toLong()
    // Reversing, taking chunks of 3 and reversing again groups from the right: 1234568 becomes
    // "8654321", then "865 432 1", then "1 234 568".
    return rounded.toString().reversed().chunked(3).joinToString(" ").reversed()
}

/**
 * Known labels pass their four language variants to localizedUiText, and any other label is
 * returned unchanged.
 */
internal fun savedOrderFilterTitle(value: String): String = when (value) {
    "Сегодня" -> localizedUiText("Сегодня", "Бүгін", "Today", "Bugün")
    "30 дней" -> localizedUiText("30 дней", "30 күн", "30 days", "30 gün")
    "С товарами" -> localizedUiText("С товарами", "Тауарлармен", "With products", "Ürünlü")
    else -> value
}

/*
 * Private helpers for an orders top bar. The MutableState<Boolean> extensions open and close
 * menus. The filter updaters copy an OrderFilterState with one field changed and pass it to a
 * callback. A cycler steps through dropdown options, and two DrawScope extensions draw a bottom
 * border line. None of these helpers holds state of its own; every change goes through the
 * caller's state or callback.
 */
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
    onFiltersChange(filters.copy(paymentType = value))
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
