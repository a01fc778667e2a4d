/*
 * Fetches purchase orders for a warehouse only when purchasing is allowed; otherwise it succeeds
 * with an empty list without calling the API.
 */
package kz.torvelia.core.presentation

import kz.torvelia.core.operations.OptioOperationsApi
import kz.torvelia.core.operations.PurchaseOrderDto

internal suspend fun loadPurchases(
    canPurchase: Boolean,
    api: OptioOperationsApi,
    selectedWarehouse: String
): Result<List<PurchaseOrderDto>> {
    return if (canPurchase) api.purchaseOrders(selectedWarehouse) else Result.success(emptyList())
}
