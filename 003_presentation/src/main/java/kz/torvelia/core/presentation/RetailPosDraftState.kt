/*
 * Helpers for the point-of-sale draft and pending-attempt state. They compare sale and return
 * attempt snapshots, turn cart lines into draft line snapshots, and turn draft lines back into
 * products. A restored product is either an unavailable placeholder with zero stock or, for a
 * pending attempt, merged with the current catalog product.
 */
package kz.torvelia.core.presentation

import kz.torvelia.core.operations.OperationCreateMovementDocumentRequest
import kz.torvelia.core.operations.OperationCreateSalesReceiptRequest
import kz.torvelia.core.operations.OperationRetailPriceMode

/**
 * Attempts match when everything except the idempotency key is equal, so a retry under a new key
 * still counts as the same payload. The verified Kaspi payment id must match too.
 */
internal fun RetailSaleAttemptSnapshot.hasSamePayload(other: RetailSaleAttemptSnapshot): Boolean =
    verifiedKaspiPaymentId == other.verifiedKaspiPaymentId &&
        request.copy(idempotencyKey = "") == other.request.copy(idempotencyKey = "")

internal fun RetailReturnAttemptSnapshot.hasSamePayload(other: RetailReturnAttemptSnapshot): Boolean =
    request.copy(idempotencyKey = "") == other.request.copy(idempotencyKey = "")

internal fun List<RetailCartLine>.toDraftLines(): List<RetailSaleDraftLineSnapshot> = map { line ->
    RetailSaleDraftLineSnapshot(
        productId = line.product.id,
        sku = line.product.sku,
        name = line.product.name,
        quantity = (line.quantityMilli / 1000).coerceAtMost(Int.MAX_VALUE.toLong()).toInt().takeIf { line.quantityMilli % 1000L == 0L } ?: 0,
        priceTenge = line.product.priceTenge,
        warehouseId = line.product.warehouseId,
        warehouseName = line.product.warehouseName,
        unit = line.product.unit,
        quantityMilli = line.quantityMilli,
        quantityScale = line.product.quantityScale,
        priceOverride = line.priceOverride,
    )
}

/**
 * Zero stock and reservation mark the product as unavailable. A blank name falls back to the sku.
 */
internal fun RetailSaleDraftLineSnapshot.toUnavailableProduct(): RetailProduct = RetailProduct(
    sku = sku,
    name = name.ifBlank { sku },
    category = "",
    stockMilli = 0L,
    reservedMilli = 0L,
    priceTenge = priceTenge,
    purchaseTenge = 0L,
    id = productId,
    warehouseId = warehouseId,
    warehouseName = warehouseName,
    unit = unit,
    quantityScale = quantityScale,
)

internal fun RetailSaleDraftLineSnapshot.toPendingAttemptProduct(current: RetailProduct?): RetailProduct = RetailProduct(
    sku = sku,
    name = name.ifBlank { sku },
    category = current?.category ?: "",
    stockMilli = current?.stockMilli ?: resolvedQuantityMilli,
    reservedMilli = current?.reservedMilli?.coerceAtMost(current.stockMilli) ?: 0L,
    priceTenge = priceTenge,
    purchaseTenge = current?.purchaseTenge ?: 0L,
    id = productId,
    warehouseId = warehouseId,
    warehouseName = warehouseName,
    branchId = current?.branchId ?: "",
    branchName = current?.branchName ?: "",
    barcode = current?.barcode ?: "",
    unit = unit,
    quantityScale = quantityScale,
    brand = current?.brand ?: "",
    packageName = current?.packageName ?: "",
    storageZone = current?.storageZone ?: "",
    storageCell = current?.storageCell ?: "",
    minStock = current?.minStock ?: 0.0,
    maxStock = current?.maxStock ?: 0.0,
    taxCategory = current?.taxCategory ?: "",
    vatRatePercent = current?.vatRatePercent,
    vatIncluded = current?.vatIncluded ?: false,
    serialTrackingEnabled = current?.serialTrackingEnabled ?: false,
)

/**
 * Wholesale mode swaps in wholesalePriceTenge, and any other mode returns the same instance.
 */
fun RetailProduct.forRetailPriceMode(mode: OperationRetailPriceMode): RetailProduct =
    if (mode == OperationRetailPriceMode.WHOLESALE) copy(priceTenge = wholesalePriceTenge) else this
