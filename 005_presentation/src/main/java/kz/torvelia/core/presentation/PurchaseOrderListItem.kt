/*
 * Renders one purchase order row in a lazy list. The index selects the order, and its supplier
 * name, number and mapped status go to DistributionWarehouseRow. The row also gets an action built
 * from the order and the selection and editor states that every row shares.
 */
package kz.torvelia.core.presentation

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kz.torvelia.core.operations.PurchaseOrderDto

internal class PurchaseOrderListItem(
    val items: List<PurchaseOrderDto>,
    val selectedOrderDelegate: MutableState<PurchaseOrderDto?>,
    val editorDelegate: MutableState<String>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override operator fun invoke(itemScope: LazyItemScope, index: Int) {
        val order = items[index]
        // The action is remembered with the order as its key, so it is rebuilt only when a
        // different order fills this position.
        DistributionWarehouseRow(
            order.supplierName,
            order.number,
            procurementStatus(order.status),
            remember(order) { ProcurementOrderAction(order, selectedOrderDelegate, editorDelegate) },
        )
    }
}
