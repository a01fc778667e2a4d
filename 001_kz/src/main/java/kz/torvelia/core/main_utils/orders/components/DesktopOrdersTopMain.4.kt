/*
 * Lays out a stacked top bar for the orders screen: a search field, a row of action buttons, and
 * the order filters, all separated from the content below by a thin divider. It keeps no state of
 * its own. The caller supplies the query, filters, archive mode and permission flags as plain
 * values. Every edit or click goes back through the matching callback, so the caller must feed the
 * updated values back in to see a change.
 */
package kz.torvelia.core.main_utils.orders.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kz.torvelia.core.i18n.OptioStringKey
import kz.torvelia.core.i18n.OptioStrings
import kz.torvelia.core.main_utils.GradientOutlinedTextField
import kz.torvelia.core.main_utils.components.CustomOutlinedButton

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
                    buttonText = if (isShowingArchive) OptioStrings.t(OptioStringKey.OrderBack) else OptioStrings.t(OptioStringKey.OrderArchive),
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
                        buttonText = OptioStrings.t(OptioStringKey.OrderClearArchive),
                        onClick = onClearArchive
                    )
                }
            } else if (canCreateOrders) {
                Box(
                    modifier = Modifier.weight(1f)
                ) {
                    CustomOutlinedButton(
                        buttonText = OptioStrings.t(OptioStringKey.OrderCreateShortButton),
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
