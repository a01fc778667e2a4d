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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kz.torvelia.core.getPlatformTimeMillis
import kz.torvelia.core.operations.OperationPosLinePriceOverride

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
        qty = (line.quantityMilli / RETAIL_QUANTITY_FACTOR).coerceAtMost(Int.MAX_VALUE.toLong()).toInt().takeIf { line.quantityMilli % RETAIL_QUANTITY_FACTOR == 0L } ?: 0,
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

/*
 * Keeps a point-of-sale cart, its price mode, a pending sale or return attempt and a return draft
 * in Compose state, and writes every change through persist to a snapshot store reached by
 * injected load, save and clear functions. Cart lines start empty and are filled by
 * reconcileProducts from a stored snapshot once a catalog is ready; later mutations work on the
 * live list. While a sale attempt is pending, cart, quantity, price and mode changes are refused
 * until the attempt is resolved or released. Most mutators change state, call persist, and restore
 * the earlier values when persist reports failure.
 */
/**
 * By default, snapshots are read and written through RetailSaleDraftStore. With
 * isolateEditableShift and an activeShiftId, the editable cart is kept under a per-shift key,
 * while the contextKey snapshot keeps pending attempts and return state.
 */
class RetailPosDraftState(
    private val contextKey: String,
    initialSnapshot: RetailSaleDraftSnapshot? = RetailSaleDraftStore.load(contextKey),
    legacyContextKeys: List<String> = emptyList(),
    private val saveSnapshot: (RetailSaleDraftSnapshot) -> Unit = RetailSaleDraftStore::save,
    private val clearSnapshot: (String) -> Unit = RetailSaleDraftStore::clear,
    private val onStorageFailure: (Throwable) -> Unit = {},
    private val activeShiftId: String? = null,
    private val isolateEditableShift: Boolean = false,
    private val loadSnapshot: (String) -> RetailSaleDraftSnapshot? = RetailSaleDraftStore::load
) {
    // A stored snapshot whose contextKey differs from this state's key is ignored entirely.
    private val initialSnapshot = initialSnapshot?.takeIf { it.contextKey == contextKey }
    // For example, contextKey "pos1" and active shift "s7" give the key "pos1|shift:s7"; without
    // isolation or a shift, the key is null and no shift draft is used.
    private val shiftDraftKey = activeShiftId
        ?.takeIf { isolateEditableShift }
        ?.let { "$contextKey|shift:$it" }
    // A failed load is reported to onStorageFailure and treated as having no shift draft.
    private val shiftDraft = shiftDraftKey?.let { key ->
        runCatching { loadSnapshot(key) }.onFailure(onStorageFailure).getOrNull()
    }
    // The shift draft wins; otherwise, under isolation, the main snapshot's cart is reused only if
    // it was saved for the same active shift.
    private val editableSnapshot = shiftDraft
        ?: this.initialSnapshot?.takeIf {
            !isolateEditableShift || activeShiftId != null && it.shiftId == activeShiftId
        }
    // Keys are trimmed, and blanks and the current key are dropped. Keys are removed from this set
    // only after a successful clear, so failed ones are retried on later persists.
    private val legacyContextKeysPendingCleanup = legacyContextKeys
        .map(String::trim)
        .filter { it.isNotBlank() && it != contextKey }
        .distinct()
        .toMutableSet()
    private val mutableLines = mutableStateListOf<RetailCartLine>()
    // The pending sale attempt comes only from the main snapshot, because persist writes the shift
    // draft only while no sale is pending.
    private var mutablePendingSaleAttempt by mutableStateOf(this.initialSnapshot?.pendingSaleAttempt)
    val pendingSaleAttempt: RetailSaleAttemptSnapshot?
        get() = mutablePendingSaleAttempt

    private var mutablePendingReturnAttempt = this.initialSnapshot?.pendingReturnAttempt
    val pendingReturnAttempt: RetailReturnAttemptSnapshot?
        get() = mutablePendingReturnAttempt

    // A stored return draft is dropped when the snapshot also holds a pending return attempt,
    // matching prepareReturnAttempt, which clears the draft when an attempt starts.
    private var mutableReturnDraft = this.initialSnapshot?.returnDraft
        ?.takeIf { this.initialSnapshot?.pendingReturnAttempt == null }
    val returnDraft: RetailReturnDraftSnapshot?
        get() = mutableReturnDraft

    val lines: List<RetailCartLine>
        get() = mutableLines

    // A pending attempt's requested mode takes precedence, so a restored attempt is shown with the
    // prices it was sent with.
    var priceMode by mutableStateOf(
        this.initialSnapshot?.pendingSaleAttempt?.request?.priceMode
            ?: editableSnapshot?.priceMode
            ?: OperationRetailPriceMode.RETAIL
    )
        private set

    // Stays false while a stored draft exists, so the first reconcileProducts reads the saved
    // lines instead of the still-empty live list.
    private var hasReconciledCatalog = initialSnapshot == null && shiftDraft == null
    // Null means permission is not yet known: overrides cannot be edited, but reconcileProducts
    // still keeps stored ones; only an explicit false drops them there.
    private var priceOverridePermission by mutableStateOf<Boolean?>(null)
    val canOverridePrice: Boolean
        get() = priceOverridePermission == true

    // Granting permission returns false and leaves the lines alone. Revoking it strips overrides
    // and returns true only when some line actually had one.
    fun updatePriceOverridePermission(allowed: Boolean): Boolean {
        priceOverridePermission = allowed
        return !allowed && discardPriceOverrides()
    }

    fun discardPriceOverrides(): Boolean {
        // Overrides that belong to a pending sale attempt are left untouched.
        if (mutablePendingSaleAttempt != null || !removePriceOverrides(mutableLines)) return false
        persist()
        return true
    }

    fun canApplyPriceEdit(edit: RetailLinePriceEdit, unitPriceTenge: Long): Boolean =
        priceEditIndex(edit, unitPriceTenge) != null

    fun applyPriceEdit(edit: RetailLinePriceEdit, unitPriceTenge: Long): Boolean {
        val index = priceEditIndex(edit, unitPriceTenge) ?: return false
        val line = mutableLines[index]
        // Entering the catalog price removes the override rather than storing an override equal to
        // the catalog price.
        val override = if (unitPriceTenge == edit.catalogPriceTenge) null else {
            OperationPosLinePriceOverride(edit.catalogPriceTenge, unitPriceTenge)
        }
        mutableLines[index] = line.copy(priceOverride = override)
        persist()
        return true
    }

    // Targets the first line that matches the edit under the current price mode and that priceEdit
    // reports as editable. Reverting to the catalog price skips the price-validity and total
    // checks.
    private fun priceEditIndex(edit: RetailLinePriceEdit, unitPriceTenge: Long): Int? {
        if (!canOverridePrice || mutablePendingSaleAttempt != null) return null
        val index = mutableLines.indexOfFirst {
            edit.matches(it, priceMode) && it.priceEdit(priceMode) != null
        }
        val line = mutableLines.getOrNull(index) ?: return null
        if (unitPriceTenge == edit.catalogPriceTenge) return index
        if (!unitPriceTenge.isValidRetailOverridePrice()) return null
        return index.takeIf { fitsCartTotal(it, line.quantityMilli, unitPriceTenge) }
    }

    // Checks that the cart total, with the line at index recomputed at unitPrice, stays within
    // Long. For example, with other lines of 100 and 200 and a new amount of 150, the budget
    // starts at Long.MAX_VALUE minus 150 and falls by 200. An index of -1 skips no line, which is
    // how a new line is checked.
    private fun fitsCartTotal(index: Int, quantity: Long, unitPrice: Long): Boolean {
        val newAmount = runCatching { canonicalRetailLineAmountTenge(quantity, unitPrice) }
            .getOrElse { return false }
        var total = Long.MAX_VALUE - newAmount
        mutableLines.forEachIndexed { lineIndex, line ->
            if (lineIndex == index) return@forEachIndexed
            // Any line whose amount cannot be computed makes the total count as not fitting.
            val amount = runCatching { line.amountTenge }.getOrElse { return false }
            if (amount > total) return false
            total -= amount
        }
        return true
    }

    private fun removePriceOverrides(lines: MutableList<RetailCartLine>): Boolean {
        var changed = false
        lines.indices.forEach { index ->
            val line = lines[index]
            if (line.priceOverride != null) {
                lines[index] = line.copy(priceOverride = null)
                changed = true
            }
        }
        return changed
    }

    // The totals are recomputed from the live lines on every read.
    val amountTenge: Long
        get() = mutableLines.sumOf { it.amountTenge }

    val lineCount: Int
        get() = mutableLines.size

    val totalQuantityMilli: Long
        get() = mutableLines.sumOf { it.quantityMilli }

    // The catalog is converted to the new mode, and catalogReady is forced, so even an empty
    // catalog reconciles. Overrides are always dropped because they were set against the old
    // mode's prices.
    fun selectPriceMode(mode: OperationRetailPriceMode, catalog: List<RetailProduct>) {
        if (mutablePendingSaleAttempt != null || mode == priceMode) return
        priceMode = mode
        reconcileProducts(
            catalog.map { it.forRetailPriceMode(mode) },
            catalogReady = true,
            preservePriceOverrides = false
        )
    }

    // Unlike clear, this also drops the return draft; a pending return attempt survives.
    fun logout() {
        if (mutablePendingSaleAttempt != null) return
        mutableLines.clear()
        mutableReturnDraft = null
        priceMode = OperationRetailPriceMode.RETAIL
        hasReconciledCatalog = true
        persist()
    }

    fun reconcileProducts(
        products: List<RetailProduct>,
        catalogReady: Boolean = products.isNotEmpty(),
        preservePriceOverrides: Boolean = true
    ): RetailDraftReconcileSummary {
        // With no ready catalog, nothing is restored and the stored draft stays waiting for a
        // later call.
        if (!catalogReady) return RetailDraftReconcileSummary(0, 0, 0, 0, false, false)
        val restoringStoredDraft = !hasReconciledCatalog && (editableSnapshot != null || initialSnapshot != null)
        // The first call after construction restores the stored cart: the pending attempt's lines
        // from the main snapshot, or else the editable snapshot. Later calls re-check the live
        // lines.
        val source = when {
            hasReconciledCatalog -> mutableLines.toDraftLines()
            mutablePendingSaleAttempt != null -> initialSnapshot?.lines.orEmpty()
            else -> editableSnapshot?.lines.orEmpty()
        }
        var changedPrices = 0
        var unavailable = 0
        var insufficient = 0
        val pendingAttempt = mutablePendingSaleAttempt != null
        // Lines with no positive quantity, or with neither a product id nor a SKU, are dropped.
        val restored = source
            .filter { it.resolvedQuantityMilli > 0 && (!it.productId.isNullOrBlank() || it.sku.isNotBlank()) }
            .map { saved ->
                val product = if (saved.productId.isNullOrBlank()) {
                    // A SKU-only line matches only when exactly one catalog product has that SKU,
                    // ignoring case; duplicates leave it unmatched.
                    products.singleOrNull { it.sku.equals(saved.sku, ignoreCase = true) }
                } else {
                    products.firstOrNull { it.id == saved.productId }
                }
                // A product whose quantity scale cannot represent the saved quantity is treated as
                // unavailable.
                val quantityCompatibleProduct = product?.takeIf {
                    saved.resolvedQuantityMilli.isValidForRetailQuantityScale(it.quantityScale)
                }
                val savedOverride = saved.priceOverride
                // A pending attempt keeps its overrides unchanged. Otherwise an override survives
                // only if overrides are preserved, permission has not been denied, the product is
                // usable, and the override still matches the current catalog price.
                val priceOverride = savedOverride?.takeIf {
                    if (pendingAttempt) return@takeIf true
                    preservePriceOverrides &&
                        priceOverridePermission != false &&
                        quantityCompatibleProduct != null &&
                        it.matchesCatalog(quantityCompatibleProduct.priceTenge)
                }
                // Counters are not updated for a pending attempt, whose lines are kept as sent.
                if (!pendingAttempt) {
                    if (quantityCompatibleProduct == null) unavailable += 1
                    // A line counts as changed if its catalog price moved or its override was
                    // dropped.
                    if (product != null && product.priceTenge != saved.priceTenge || priceOverride == null && saved.priceOverride != null) {
                        changedPrices += 1
                    }
                    if (product != null && saved.resolvedQuantityMilli > product.availableMilli) insufficient += 1
                }
                val reconciledProduct = if (pendingAttempt) {
                    saved.toPendingAttemptProduct(quantityCompatibleProduct)
                } else {
                    quantityCompatibleProduct ?: saved.toUnavailableProduct()
                }
                RetailCartLine(
                    product = reconciledProduct,
                    quantityMilli = saved.resolvedQuantityMilli,
                    priceOverride = priceOverride
                )
            }
        // The observable list is replaced only when the result differs, so observers see no change
        // on a no-op reconcile.
        if (restored != mutableLines.toList()) {
            mutableLines.clear()
            mutableLines.addAll(restored)
        }
        hasReconciledCatalog = true
        persist()
        return RetailDraftReconcileSummary(restored.size, changedPrices, unavailable, insufficient, restoringStoredDraft)
    }

    // Adds 1000 milli-units of the product.
    fun add(product: RetailProduct): RetailCartMutationResult = add(product, RETAIL_QUANTITY_FACTOR)

    fun add(product: RetailProduct, quantityMilli: Long): RetailCartMutationResult {
        if (mutablePendingSaleAttempt != null) return RetailCartMutationResult.SALE_PENDING
        if (product.availableMilli <= 0) return RetailCartMutationResult.OUT_OF_STOCK
        if (quantityMilli <= 0 || !quantityMilli.isValidForRetailQuantityScale(product.quantityScale)) {
            return RetailCartMutationResult.UNCHANGED
        }
        // Lines are keyed by SKU, ignoring case; a SKU already held by a line with a different
        // non-null product id is refused.
        val index = mutableLines.indexOfFirst { it.product.sku.equals(product.sku, ignoreCase = true) }
        val existing = mutableLines.getOrNull(index)
        if (existing?.product?.id != null && existing.product.id != product.id) return RetailCartMutationResult.UNCHANGED
        val currentQuantity = existing?.quantityMilli ?: 0L
        // This guard prevents the sum from overflowing before it is compared with available stock.
        if (currentQuantity > Long.MAX_VALUE - quantityMilli) return RetailCartMutationResult.STOCK_LIMIT
        val requestedQuantity = currentQuantity + quantityMilli
        if (requestedQuantity > product.availableMilli) return RetailCartMutationResult.STOCK_LIMIT
        // An existing override is carried over only if it still matches the product's current
        // catalog price.
        val preservedOverride = existing?.priceOverride?.takeIf { it.matchesCatalog(product.priceTenge) }
        val replacesExistingLine = index >= 0
        // The cart-total check runs only when some line has an override.
        if (mutableLines.any { it.priceOverride != null } && !fitsCartTotal(
                index = index,
                quantity = requestedQuantity,
                unitPrice = preservedOverride?.newPriceTenge ?: product.priceTenge
            )
        ) return RetailCartMutationResult.UNCHANGED

        val result = if (replacesExistingLine) {
            mutableLines[index] = RetailCartLine(product, requestedQuantity, preservedOverride)
            RetailCartMutationResult.INCREMENTED
        } else {
            // For a new line, quantityMilli equals requestedQuantity because the current quantity
            // is zero.
            mutableLines += RetailCartLine(product, quantityMilli)
            RetailCartMutationResult.ADDED
        }
        hasReconciledCatalog = true
        persist()
        return result
    }

    fun changeQuantity(sku: String, requestedQuantityMilli: Long): RetailCartMutationResult {
        if (mutablePendingSaleAttempt != null) return RetailCartMutationResult.SALE_PENDING
        val index = mutableLines.indexOfFirst { it.product.sku.equals(sku, ignoreCase = true) }
        if (index < 0) return RetailCartMutationResult.NOT_FOUND
        val line = mutableLines[index]
        // A zero or negative quantity removes the line without any stock or scale checks.
        if (requestedQuantityMilli <= 0) {
            mutableLines.removeAt(index)
            persist()
            return RetailCartMutationResult.REMOVED
        }
        // The order of checks decides the result: the scale check comes before the stock checks,
        // and the stock checks come before treating an unchanged quantity as a no-op.
        if (!requestedQuantityMilli.isValidForRetailQuantityScale(line.product.quantityScale)) {
            return RetailCartMutationResult.UNCHANGED
        }
        if (line.product.availableMilli <= 0) return RetailCartMutationResult.OUT_OF_STOCK
        if (requestedQuantityMilli > line.product.availableMilli) return RetailCartMutationResult.STOCK_LIMIT
        if (requestedQuantityMilli == line.quantityMilli) return RetailCartMutationResult.UNCHANGED
        if (mutableLines.any { it.priceOverride != null } && !fitsCartTotal(
                index = index,
                quantity = requestedQuantityMilli,
                unitPrice = line.unitPriceTenge
            )
        ) return RetailCartMutationResult.UNCHANGED
        mutableLines[index] = line.copy(quantityMilli = requestedQuantityMilli)
        persist()
        return RetailCartMutationResult.UPDATED
    }

    // Returns whether the emptied state was stored; the return draft and any pending return
    // attempt are kept.
    fun clear(): Boolean {
        if (mutablePendingSaleAttempt != null) return false
        mutableLines.clear()
        priceMode = OperationRetailPriceMode.RETAIL
        hasReconciledCatalog = true
        return persist()
    }

    fun prepareSaleAttempt(candidate: RetailSaleAttemptSnapshot): RetailSaleAttemptPreparation {
        // Repeating the same payload returns the existing attempt, so a retried submit reuses it;
        // a different payload is reported as a conflict.
        mutablePendingSaleAttempt?.let { existing ->
            return if (existing.hasSamePayload(candidate)) {
                RetailSaleAttemptPreparation.Ready(existing)
            } else {
                RetailSaleAttemptPreparation.Conflict(existing)
            }
        }
        mutablePendingSaleAttempt = candidate
        if (persist()) return RetailSaleAttemptPreparation.Ready(candidate)

        // Roll back the attempt if it could not be saved.
        mutablePendingSaleAttempt = null
        return RetailSaleAttemptPreparation.StorageFailure
    }

    fun resolveSaleAttemptAndClear(): Boolean {
        val settledAttempt = mutablePendingSaleAttempt
        val settledShift = settledAttempt?.request?.shiftId
        // Under isolation, an attempt made in another shift has its own shift draft, which is
        // cleared first. If that clear fails, the method stops before any state changes.
        val settledOtherShift = isolateEditableShift &&
            !settledShift.isNullOrBlank() &&
            settledShift != activeShiftId
        if (settledOtherShift) {
            val cleared = runCatching {
                clearSnapshot("$contextKey|shift:$settledShift")
            }.onFailure(onStorageFailure)
            if (cleared.isFailure) return false
        }
        val previousLines = mutableLines.toList()
        val previousMode = priceMode
        val previousReconciled = hasReconciledCatalog
        mutablePendingSaleAttempt = null
        mutableLines.clear()
        priceMode = OperationRetailPriceMode.RETAIL
        hasReconciledCatalog = true
        // When the attempt came from another shift, the active shift's stored editable draft is
        // not overwritten by this emptied cart.
        val saved = persist(skipCurrentEditableDraft = settledOtherShift)
        if (!saved) {
            mutablePendingSaleAttempt = settledAttempt
            mutableLines.addAll(previousLines)
            priceMode = previousMode
            hasReconciledCatalog = previousReconciled
            return false
        }
        // After another shift's attempt is settled, the active shift's mode is restored, and the
        // reconciled flag is reset so the next reconcileProducts reloads its editable draft.
        if (settledOtherShift) {
            priceMode = editableSnapshot?.priceMode ?: OperationRetailPriceMode.RETAIL
            hasReconciledCatalog = editableSnapshot == null
        }
        return true
    }

    fun releaseSaleAttemptKeepingCart(
        priceRejection: RetailLinePriceRejection? = null
    ): Boolean {
        val existing = mutablePendingSaleAttempt ?: return true
        // Under isolation, an attempt from another shift cannot be released from here.
        if (isolateEditableShift && existing.request.shiftId != activeShiftId) return false
        // A FORBIDDEN rejection also stops reconcileProducts from keeping stored overrides; this
        // permission change is not rolled back if saving fails.
        if (priceRejection == RetailLinePriceRejection.FORBIDDEN) {
            priceOverridePermission = false
        }
        val previousLines = if (priceRejection != null) mutableLines.toList() else null
        mutablePendingSaleAttempt = null
        // Any price rejection strips all overrides, so the kept cart goes back to catalog prices.
        if (priceRejection != null) removePriceOverrides(mutableLines)
        if (persist()) return true

        mutablePendingSaleAttempt = existing
        if (previousLines != null) {
            mutableLines.clear()
            mutableLines.addAll(previousLines)
        }
        return false
    }

    // A pending return attempt replaces the editable return draft.
    fun prepareReturnAttempt(candidate: RetailReturnAttemptSnapshot): RetailReturnAttemptPreparation {
        // Like sale attempts, a matching payload returns the existing attempt, and a different one
        // is a conflict.
        mutablePendingReturnAttempt?.let { existing ->
            return if (existing.hasSamePayload(candidate)) {
                RetailReturnAttemptPreparation.Ready(existing)
            } else {
                RetailReturnAttemptPreparation.Conflict(existing)
            }
        }
        val previousReturnDraft = mutableReturnDraft
        mutablePendingReturnAttempt = candidate
        mutableReturnDraft = null
        if (persist()) return RetailReturnAttemptPreparation.Ready(candidate)

        mutablePendingReturnAttempt = null
        mutableReturnDraft = previousReturnDraft
        return RetailReturnAttemptPreparation.StorageFailure
    }

    // Refused while a return attempt is pending, when either identifier is blank, or when a draft
    // for a different receipt already exists; a draft for the same receipt is overwritten.
    fun saveReturnDraft(candidate: RetailReturnDraftSnapshot): Boolean {
        if (mutablePendingReturnAttempt != null) return false
        if (candidate.sourceReceiptId.isBlank() || candidate.requestNumber.isBlank()) return false
        val previousDraft = mutableReturnDraft
        if (previousDraft != null && previousDraft.sourceReceiptId != candidate.sourceReceiptId) return false

        mutableReturnDraft = candidate
        if (persist()) return true

        mutableReturnDraft = previousDraft
        return false
    }

    // Returns true without change when there is no draft or the draft belongs to another receipt.
    fun clearReturnDraft(sourceReceiptId: String): Boolean {
        val previousDraft = mutableReturnDraft
        if (previousDraft == null) return true
        if (previousDraft.sourceReceiptId != sourceReceiptId) return true

        mutableReturnDraft = null
        if (persist()) return true

        mutableReturnDraft = previousDraft
        return false
    }

    fun resolveReturnAttemptKeepingCart(): Boolean =
        clearReturnAttemptKeepingCart()

    fun releaseReturnAttemptKeepingCart(): Boolean =
        clearReturnAttemptKeepingCart()

    // Both public entry points share this; when no return attempt is pending, it returns true
    // without saving.
    private fun clearReturnAttemptKeepingCart(): Boolean {
        val existing = mutablePendingReturnAttempt ?: return true

        mutablePendingReturnAttempt = null
        if (persist()) return true
        mutablePendingReturnAttempt = existing
        return false
    }

    // The snapshot's shiftId is the pending attempt's shift if there is one, otherwise the active
    // shift.
    private fun persist(skipCurrentEditableDraft: Boolean = false): Boolean {
        val storedLines = mutableLines.toDraftLines()
        val currentTimeMillis = getPlatformTimeMillis()
        var snapshot = RetailSaleDraftSnapshot(
            contextKey = contextKey,
            lines = storedLines,
            updatedAt = currentTimeMillis,
            pendingSaleAttempt = mutablePendingSaleAttempt,
            pendingReturnAttempt = mutablePendingReturnAttempt,
            returnDraft = mutableReturnDraft,
            priceMode = priceMode,
            shiftId = mutablePendingSaleAttempt?.request?.shiftId ?: activeShiftId
        )
        // The shift draft is written only while no sale is pending, and is cleared instead of
        // saved when the cart is empty. A failure here aborts before the main snapshot is touched.
        shiftDraftKey?.let { key ->
            if (mutablePendingSaleAttempt == null && !skipCurrentEditableDraft) {
                val stored = runCatching {
                    if (snapshot.lines.isEmpty()) clearSnapshot(key)
                    else {
                        // The shift draft holds only the editable cart, without return state.
                        val editableDraft = snapshot.copy(
                            contextKey = key,
                            pendingReturnAttempt = null,
                            returnDraft = null
                        )
                        saveSnapshot(editableDraft)
                    }
                }.onFailure(onStorageFailure)
                if (stored.isFailure) return false
            }
        }
        // For example, under isolation with a cart but no return state or pending attempt, the
        // cart is saved to the shift key, and the stripped main snapshot is empty, so all main and
        // legacy keys are cleared.
        if (isolateEditableShift && mutablePendingSaleAttempt == null) {
            // With shift isolation the editable cart is kept only under the shift key.
            snapshot = snapshot.copy(
                lines = emptyList(),
                priceMode = OperationRetailPriceMode.RETAIL,
                shiftId = null
            )
        }
        if (
            snapshot.lines.isEmpty() &&
            snapshot.pendingSaleAttempt == null &&
            snapshot.pendingReturnAttempt == null &&
            snapshot.returnDraft == null
        ) {
            return clearAllDraftSnapshots()
        }
        // Legacy keys are cleared only after the main snapshot is saved, so a failed save leaves
        // the older copies in place.
        val saved = runCatching { saveSnapshot(snapshot) }
            .onFailure(onStorageFailure)
            .isSuccess
        if (saved) clearLegacySnapshotsAfterCanonicalSave()
        return saved
    }

    // Failed clears are reported but do not change persist's result; those keys stay queued for a
    // later attempt.
    private fun clearLegacySnapshotsAfterCanonicalSave() {
        val iterator = legacyContextKeysPendingCleanup.iterator()
        while (iterator.hasNext()) {
            val legacyContextKey = iterator.next()
            val cleared = runCatching { clearSnapshot(legacyContextKey) }
                .onFailure(onStorageFailure)
                .isSuccess
            if (cleared) iterator.remove()
        }
    }

    // Returns true only if the main key and every still-queued legacy key were cleared; keys
    // removed in earlier calls are not tried again.
    private fun clearAllDraftSnapshots(): Boolean {
        var allCleared = runCatching { clearSnapshot(contextKey) }
            .onFailure(onStorageFailure)
            .isSuccess
        val iterator = legacyContextKeysPendingCleanup.iterator()
        while (iterator.hasNext()) {
            val legacyContextKey = iterator.next()
            val cleared = runCatching { clearSnapshot(legacyContextKey) }
                .onFailure(onStorageFailure)
                .isSuccess
            if (cleared) iterator.remove()
            allCleared = allCleared && cleared
        }
        return allCleared
    }
}
