/*
 * Builds goods-in lines that top up low stock of visible, active products at one warehouse, and
 * checks whether such a document is still waiting in the offline sync queue. The loader fetches
 * balances and products, keeps visible ids and passes them to the pure builder. The guard
 * recognises queued documents by type, warehouse and the shared comment constant.
 */
package kz.torvelia.core.presentation

import kz.torvelia.core.operations.OfflineSyncItem
import kz.torvelia.core.operations.OfflineSyncPayloadType
import kz.torvelia.core.operations.OfflineSyncStatus
import kz.torvelia.core.operations.OperationMovementDocumentItemDto
import kz.torvelia.core.operations.OperationProductDto
import kz.torvelia.core.operations.OperationStockBalanceDto
import kz.torvelia.core.operations.OptioOperationsApi

/**
 * The guard matches on this exact text, so changing it stops already-queued documents from being
 * recognised.
 */
const val QUICK_REPLENISHMENT_COMMENT = "Быстрое пополнение низких остатков"
private const val REPLENISHMENT_TARGET_STOCK = 20.0
private const val MAX_REPLENISHMENT_ITEMS = 30

suspend fun loadRetailReplenishmentItems(
    api: OptioOperationsApi,
    visibleProductIds: Set<String>,
    warehouseId: String,
): List<OperationMovementDocumentItemDto> {
    // A failed result from either call throws here, so no partial list is built.
    val balances = api.listStockBalances(includeInactiveProducts = true).getOrThrow()
    val products = api.listProducts(includeInactive = true).getOrThrow()
        .filter { it.id in visibleProductIds }
    return buildRetailReplenishmentItems(products, balances, warehouseId)
}

fun buildRetailReplenishmentItems(
    products: List<OperationProductDto>,
    balances: List<OperationStockBalanceDto>,
    warehouseId: String,
): List<OperationMovementDocumentItemDto> {
    val stockByProduct = balances
        .filter { it.warehouseId == warehouseId }
        .groupBy { it.productId }
    // Only the first 30 shortage items, in product-list order, are kept.
    return products
        .filter { it.isActive }
        .mapNotNull { product ->
            val available = stockByProduct[product.id].orEmpty().sumOf { balance ->
                balance.quantity - balance.reservedQuantity
            }
            require(available.isFinite()) { "Некорректный остаток товара" }
            if (available >= REPLENISHMENT_TARGET_STOCK) return@mapNotNull null
            val qty = REPLENISHMENT_TARGET_STOCK - available
            // A purchase price of zero or less falls back to the sale price.
            val price = product.purchasePriceTenge.takeIf { it > 0 } ?: product.salePriceTenge
            OperationMovementDocumentItemDto(
                productId = product.id,
                productName = product.name,
                quantity = qty,
                priceTenge = price,
                amountTenge = (qty * price).toLong(),
                comment = "Быстрое пополнение из торговой точки",
            )
        }
        .take(MAX_REPLENISHMENT_ITEMS)
}

fun hasUnresolvedRetailReplenishment(
    items: List<OfflineSyncItem>,
    warehouseId: String,
): Boolean = items.any { item ->
    val payload = item.payload
    // A null payload fails the type check, and any status other than SENT counts as unresolved.
    item.type == OfflineSyncPayloadType.MOVEMENT_DOCUMENT &&
        item.status != OfflineSyncStatus.SENT &&
        payload?.type == "GOODS_IN" &&
        payload.warehouseId == warehouseId &&
        payload.comment == QUICK_REPLENISHMENT_COMMENT
}
