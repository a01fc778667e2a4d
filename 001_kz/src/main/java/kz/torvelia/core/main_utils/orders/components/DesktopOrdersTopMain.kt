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

/**
 * Top-level constant. Inside OrderFiltersRow a local val with the same name shadows it and is
 * bound to OrderFilterAll, so the selectors there compare against OrderFilterAll, not against this
 * value.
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
    // Only the mobile branch gets this flag. The desktop OrderFiltersRow keeps its own
    // status-dropdown state.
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
            isMenuExpanded = menuExpanded,
            isStatusExpanded = statusExpanded,
            onToggleMenu = { menuExpanded = !menuExpanded },
            onToggleStatus = { statusExpanded = !statusExpanded },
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
                label = OptioStrings.t(OptioStringKey.OrderSearchPlaceholderFull),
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
                        expanded = menuExpanded,
                        onExpandedChange = { menuExpanded = !menuExpanded },
                        onDismissRequest = { menuExpanded = false },
                        onItemSelected = {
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
            isShowingArchive = isShowingArchive
        )
    }
}

/**
 * Desktop filter selectors for status, payment and manager. Every option list starts with the
 * "all" entry, followed by the display names of the raw options.
 */
@Composable
private fun OrderFiltersRow(
    filters: OrderFilterState,
    onFiltersChange: (OrderFilterState) -> Unit,
    statusOptions: List<String>,
    paymentOptions: List<String>,
    managerOptions: List<String>
) {
    val menuExpanded = remember { mutableStateOf(false) }
    // Local to this row, so the status dropdown opens independently of the header's status flag.
    var statusExpanded by remember { mutableStateOf(false) }

    val ALL_FILTER = OrderFilterAll

    // A horizontal scroll keeps all the selectors on one line. When the window is narrower than
    // the row, it scrolls instead of wrapping or clipping.
    val scrollState = rememberScrollState()

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(scrollState),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {

        // Two fields are set on each pick. selectedStatusTool keeps the chosen label for display,
        // and selectedStatus is the filter value. Picking "all" stores its label but sets
        // selectedStatus to "", which means no status filter. Any other pick stores the display
        // string from displayStatus in both fields, not the raw statusOptions entry.
        CustomRoundedSelector(
            value = filters.selectedStatusTool,
            placeholder = OptioStrings.t(OptioStringKey.OrderColStatus),
            options = listOf(ALL_FILTER) + statusOptions.map { OptioStrings.displayStatus(it) },
            expanded = statusExpanded,
            onExpandedChange = { statusExpanded = it },
            onSelected = {
                onFiltersChange(
                    filters.copy(
                        selectedStatusTool = it,
                        selectedStatus = if (it == ALL_FILTER) "" else it
                    )
                )
            }
        )

        // Uses the same two-field pattern as status. selectedPaymentTab keeps the label, and
        // selectedPaymentMethod becomes "" for "all" or else the display string from
        // displayPaymentMethod.
        CustomRoundedSelector(
            value = filters.selectedPaymentTab,
            placeholder = OptioStrings.t(OptioStringKey.OrderColPayment),
            options = listOf(ALL_FILTER) + paymentOptions.map { OptioStrings.displayPaymentMethod(it) },
            expanded = false,
            onExpandedChange = {},
            onSelected = {
                onFiltersChange(
                    filters.copy(
                        selectedPaymentTab = it,
                        selectedPaymentMethod = if (it == ALL_FILTER) "" else it
                    )
                )
            }
        )

        // The manager selector appears only when there are managers to choose from. Names go
        // through displayFullName, and that display string becomes selectedManagerName.
        if (managerOptions.isNotEmpty()) {
            CustomRoundedSelector(
                value = filters.selectedManagerTab,
                placeholder = OptioStrings.t(OptioStringKey.OrderColManager),
                options = listOf(ALL_FILTER) + managerOptions.map { OptioStrings.displayFullName(it) },
                expanded = false,
                onExpandedChange = {},
                onSelected = {
                    onFiltersChange(
                        filters.copy(
                            selectedManagerTab = it,
                            selectedManagerName = if (it == ALL_FILTER) "" else it
                        )
                    )
                }
            )
        }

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
                        "★ ${preset.name}"
                    } else {
                        // A default preset shows a star before its raw name. Any other preset gets
                        // a label formatted from the OrderPresetName template.
                        OptioStrings.fmt(OptioStringKey.OrderPresetName, preset.name)
                    },
                    onClick = { onApplyPreset(preset) }
                )
                // Deletion passes only the preset id. Applying passes the whole preset object.
                CustomOutlinedButton(
                    text = OptioStrings.fmt(OptioStringKey.OrderDeletePreset, preset.name),
                    onClick = { onRemovePreset(preset.id) }
                )
            }
    }
}

/**
 * Summary line: the order count on the left, the total in the middle while filtering, and the
 * amount on the right.
 */
@Composable
private fun OrderResultSummary(
    totalOrderCount: Int,
    filteredOrderCount: Int,
    filteredAmount: Double,
    hasActiveFilters: Boolean,
    isShowingArchive: Boolean
) {
    // The count text's alpha pulses between 0.6 and 1 over 800 ms, then reverses, so one full
    // cycle takes 1.6 s and runs for as long as the summary is composed.
    val infiniteTransition = rememberInfiniteTransition()
    val glowAlpha by infiniteTransition.animateFloat(
        initialValue = 0.6f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(800),
            repeatMode = RepeatMode.Reverse
        )
    )

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 18.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                val archiveLabel = if (isShowingArchive) "   ${OptioStrings.t(OptioStringKey.OrderArchiveBadge)}   " else ""
                // The filtered count is shown only while filters or search are active. For
                // example, with 120 orders of which 15 match, the left side shows 15 and the
                // centre shows 120. With no filters it shows 120 and the centre is hidden.
                val showingCount = if (hasActiveFilters) filteredOrderCount else totalOrderCount

                // ЛЕВО — количество заказов
                Text(
                    if (isShowingArchive) {
                        // The archive view formats only the count, with its own template.
                        OptioStrings.fmt(OptioStringKey.OrderArchiveCaps, showingCount)
                    } else {
                        // The normal view formats the count together with archiveLabel into the
                        // OrderResultCountAmount template.
                        OptioStrings.fmt(OptioStringKey.OrderResultCountAmount, showingCount, archiveLabel)
                    },
                    color = BlueBright.copy(alpha = glowAlpha),
                    fontSize = 17.sp,
                    fontWeight = FontWeight.ExtraBold
                )
            }

            // ЦЕНТР — общее количество (когда есть фильтры)
            if (hasActiveFilters) {
                // Shown only while filtering, so the full total is still visible next to the
                // filtered count on the left.
                Text(
                    OptioStrings.fmt(OptioStringKey.OrderTotalCaps, totalOrderCount),
                    color = Color.White.copy(alpha = 0.8f),
                    fontSize = 17.sp,
                    fontWeight = FontWeight.ExtraBold
                )
            }

            // ПРАВО — сумма
            Text(
                "${filteredAmount.formatMoney()} ₸",
                color = if (filteredAmount < 0) RedBright else GreenBright,
                fontSize = 17.sp,
                fontWeight = FontWeight.ExtraBold
            )
        }
    }
}

/**
 * Mobile header. It holds no state of its own: the menu and status-dropdown flags and their
 * changes all come from DesktopOrdersTopMain. Controls are stacked vertically at full width
 * instead of sharing one row.
 */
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
    isMenuExpanded: Boolean,
    isStatusExpanded: Boolean,
    onToggleMenu: () -> Unit,
    onToggleStatus: () -> Unit,
    onDismissMenu: () -> Unit,
    onDismissStatus: () -> Unit,
    onMenuExpandedChange: (Boolean) -> Unit,
    onStatusExpandedChange: (Boolean) -> Unit
) {
    // The same bottom divider as the desktop header. drawBehind comes before padding, so the line
    // sits on the outer edge.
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
            .padding(10.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        GradientOutlinedTextField(
            value = searchQuery,
            onValueChange = onSearchChange,
            label = OptioStrings.t(OptioStringKey.OrderSearchPlaceholderFull),
            modifier = Modifier.fillMaxWidth()
        )

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            if (isShowingArchive) {
                // Called with positional arguments, text first and then onClick, the same as the
                // named calls elsewhere.
                CustomOutlinedButton(OptioStrings.t(OptioStringKey.OrderClearArchive), onClearArchive)
            }

            // weight(1f) lets the archive/back button take whatever width the other buttons in the
            // row leave.
            CustomOutlinedButton(
                text = if (isShowingArchive) "← ${OptioStrings.t(OptioStringKey.OrderBack)}" else OptioStrings.t(OptioStringKey.OrderArchive),
                onClick = onArchiveClick,
                modifier = Modifier.weight(1f)
            )

            if (!isShowingArchive) {
                if (canCreateOrders) {
                    CustomOutlinedButton(OptioStrings.t(OptioStringKey.OrderCreateShortButton), onCreateOrder)
                }

                // A glyph label takes the place of the localized text to save width. Selecting an
                // item closes the menu through onDismissMenu before calling onManageFields.
                MoreOptionsButton(
                    text = "≡",
                    expanded = isMenuExpanded,
                    onExpandedChange = onMenuExpandedChange,
                    onDismissRequest = onDismissMenu,
                    onItemSelected = {
                        onDismissMenu()
                        onManageFields()
                    }
                )
            }
        }

        // In archive mode the status and payment selectors are hidden, matching the desktop row
        // where filter controls are left out.
        if (!isShowingArchive) {

            // Options come from OrderStatusOptions, not from the statusOptions parameter, and
            // picks are compared with OrderFilterAll. Picking it clears selectedStatus to "" and
            // keeps the label in selectedStatusTool.
            CustomRoundedSelector(
                value = filters.selectedStatusTool,
                placeholder = OptioStrings.t(OptioStringKey.OrderColStatus),
                options = OrderStatusOptions,
                expanded = isStatusExpanded,
                onExpandedChange = onStatusExpandedChange,
                onSelected = {
                    onFiltersChange(
                        filters.copy(
                            selectedStatusTool = it,
                            selectedStatus = if (it == OrderFilterAll) "" else it
                        )
                    )
                },
                modifier = Modifier.fillMaxWidth()
            )

            // Payment follows the same pattern from OrderPaymentOptions. Picking OrderFilterAll
            // clears selectedPaymentMethod. Any other pick stores the chosen string. There is no
            // manager selector in this layout.
            CustomRoundedSelector(
                value = filters.selectedPaymentTab,
                placeholder = OptioStrings.t(OptioStringKey.OrderColPayment),
                options = OrderPaymentOptions,
                expanded = false,
                onExpandedChange = {},
                onSelected = {
                    onFiltersChange(
                        filters.copy(
                            selectedPaymentTab = it,
                            selectedPaymentMethod = if (it == OrderFilterAll) "" else it
                        )
                    )
                },
                modifier = Modifier.fillMaxWidth()
            )
        }
    }
}
