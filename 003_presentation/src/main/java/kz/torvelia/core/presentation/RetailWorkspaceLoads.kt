/*
 * The retail outlet workspace's loads and shift writes, written from their callers
 * (retailOutletWorkspaceRefresh, RefreshCollector, CloseCashierShiftAction). Each loader bumps
 * its generation counter, replaces the job it publishes and, when its answer arrives, writes the
 * caller's state only if the generation and the branch context are still the ones it started
 * with. A silent load leaves the loading flag and the message alone unless it fails. Also here:
 * the mappings of operations records to the retail display models.
 */
package kz.torvelia.core.presentation

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kz.torvelia.core.formatPlatformHourMinute
import kz.torvelia.core.getPlatformTimeMillis
import kz.torvelia.core.i18n.BackendApiException
import kz.torvelia.core.i18n.OptioLanguage
import kz.torvelia.core.i18n.OptioStrings
import kz.torvelia.core.operations.OperationCashierShiftDto
import kz.torvelia.core.operations.OperationCloseCashierShiftRequest
import kz.torvelia.core.operations.OperationProductDto
import kz.torvelia.core.operations.OperationSalesFastButtonDto
import kz.torvelia.core.operations.OperationSalesReceiptDto
import kz.torvelia.core.operations.OperationStockBalanceDto
import kz.torvelia.core.operations.OperationWarehouseDto
import kz.torvelia.core.operations.OptioOperationsApi
import kz.torvelia.core.receipt.paymentMethodLabel
import kz.torvelia.core.utils.model.data.UserProfile

/** Catalogue of the active warehouse: the branch's warehouses, the one picked, its products with their stock. */
internal fun loadRetailProducts(
    scope: CoroutineScope,
    branchContextKey: String,
    loadGeneration: MutableState<Long>,
    loadJob: MutableState<Job?>,
    selectedBranchName: MutableState<String>,
    retryAction: MutableState<() -> Unit>,
    loading: MutableState<Boolean>,
    api: OptioOperationsApi,
    profile: UserProfile,
    latestBranchContext: State<String>,
    requestedWarehouseId: MutableState<String?>,
    warehouses: MutableState<List<OperationWarehouseDto>>,
    activeWarehouse: MutableState<OperationWarehouseDto?>,
    products: SnapshotStateList<RetailProduct>,
    message: MutableState<String>,
    silent: Boolean = false,
) {
    val generation = ++loadGeneration.value
    loadJob.value?.cancel()
    if (!silent) loading.value = true
    loadJob.value = scope.launch {
        val result = retailLoad {
            val all = api.listWarehouses(forceRefresh = true).getOrThrow().filter { it.isActive }
            val branchWarehouses = all.filter { profile.branchId.isNullOrBlank() || it.branchId == profile.branchId }.ifEmpty { all }
            val warehouse = branchWarehouses.firstOrNull { it.id == requestedWarehouseId.value }
                ?: branchWarehouses.firstOrNull { it.isDefault } ?: branchWarehouses.firstOrNull()
            val balances = warehouse?.let { api.listStockBalances(warehouseId = it.id, forceRefresh = true).getOrThrow() }.orEmpty()
            val catalog = api.listProducts(forceRefresh = true).getOrThrow().filter { it.isActive }
            Triple(branchWarehouses, warehouse, catalog.map { it.toRetailProduct(warehouse, balances) })
        }
        if (loadGeneration.value != generation || latestBranchContext.value != branchContextKey) return@launch
        result.onSuccess { (branchWarehouses, warehouse, loaded) ->
            warehouses.value = branchWarehouses
            activeWarehouse.value = warehouse
            selectedBranchName.value = warehouse?.branchName?.ifBlank { null } ?: profile.branchName.orEmpty()
            if (loaded != products.toList()) {
                products.clear()
                products.addAll(loaded)
            }
        }.onFailure { error ->
            message.value = error.toRetailHumanMessage(retailUiText(RetailUiText.LoadingStocks))
            retryAction.value = {
                loadRetailProducts(
                    scope, branchContextKey, loadGeneration, loadJob, selectedBranchName, retryAction, loading, api, profile,
                    latestBranchContext, requestedWarehouseId, warehouses, activeWarehouse, products, message,
                )
            }
        }
        loading.value = false
    }
}

/** Receipts of the organization, newest first, as retail sales. */
internal fun loadRetailSales(
    scope: CoroutineScope,
    branchContextKey: String,
    loadGeneration: MutableState<Long>,
    loadJob: MutableState<Job?>,
    retryAction: MutableState<() -> Unit>,
    loading: MutableState<Boolean>,
    api: OptioOperationsApi,
    latestBranchContext: State<String>,
    sales: SnapshotStateList<RetailSale>,
    message: MutableState<String>,
    silent: Boolean = false,
) {
    val generation = ++loadGeneration.value
    loadJob.value?.cancel()
    if (!silent) loading.value = true
    loadJob.value = scope.launch {
        val result = retailLoad { api.listSalesReceipts(limit = 500).getOrThrow().map { it.toRetailSale() } }
        if (loadGeneration.value != generation || latestBranchContext.value != branchContextKey) return@launch
        result.onSuccess { loaded ->
            if (loaded != sales.toList()) {
                sales.clear()
                sales.addAll(loaded)
            }
        }.onFailure { error ->
            message.value = error.toRetailHumanMessage(retailUiText(RetailUiText.FeedbackNeedsAttention))
            retryAction.value = {
                loadRetailSales(scope, branchContextKey, loadGeneration, loadJob, retryAction, loading, api, latestBranchContext, sales, message)
            }
        }
        loading.value = false
    }
}

/** The best sellers the backend suggests as one-tap buttons; a failure keeps the buttons shown. */
internal fun loadSalesFastButtons(
    scope: CoroutineScope,
    branchContextKey: String,
    loadGeneration: MutableState<Long>,
    loadJob: MutableState<Job?>,
    api: OptioOperationsApi,
    latestBranchContext: State<String>,
    fastButtons: SnapshotStateList<OperationSalesFastButtonDto>,
    silent: Boolean = false,
) {
    val generation = ++loadGeneration.value
    loadJob.value?.cancel()
    loadJob.value = scope.launch {
        val result = retailLoad { api.listSalesFastButtons(warehouseId = null).getOrThrow() }
        if (loadGeneration.value != generation || latestBranchContext.value != branchContextKey) return@launch
        result.onSuccess { loaded ->
            if (loaded != fastButtons.toList()) {
                fastButtons.clear()
                fastButtons.addAll(loaded)
            }
        }
    }
}

/**
 * The open shift of the active warehouse's cashier desk. RetailShiftObservation decides what a
 * failure means: "no shift open" is confirmed, anything else keeps the last shift unconfirmed.
 */
internal fun loadCurrentCashierShift(
    scope: CoroutineScope,
    branchContextKey: String,
    loadGeneration: MutableState<Long>,
    access: RetailAccess,
    loading: MutableState<Boolean>,
    loadJob: MutableState<Job?>,
    activeWarehouse: MutableState<OperationWarehouseDto?>,
    currentShift: MutableState<OperationCashierShiftDto?>,
    confirmSelection: MutableState<Boolean>,
    api: OptioOperationsApi,
    latestBranchContext: State<String>,
    silent: Boolean = false,
) {
    val warehouseId = activeWarehouse.value?.id ?: return
    if (!access.canSell && !access.canReturnSales) return
    val generation = ++loadGeneration.value
    loadJob.value?.cancel()
    if (!silent) loading.value = true
    loadJob.value = scope.launch {
        val result = retailLoad { api.currentCashierShift(warehouseId).getOrThrow() }
        if (loadGeneration.value != generation || latestBranchContext.value != branchContextKey) return@launch
        val observation = RetailShiftObservation(currentShift.value, confirmSelection.value).observe(result)
        currentShift.value = observation.shift
        confirmSelection.value = observation.confirmed
        loading.value = false
    }
}

/**
 * The refresh one workspace signal starts (RefreshCollector): products, then sales and fast
 * buttons, then the shift, each waiting for the one before. Skipped while a sale or a
 * replenishment is being sent or while an earlier refresh still runs.
 */
internal fun refresh(
    refreshJob: Ref.ObjectRef<Job?>,
    refreshedAt: Ref.LongRef,
    refreshScope: CoroutineScope,
    saleSubmitting: MutableState<Boolean>,
    stockReplenishing: MutableState<Boolean>,
    access: RetailAccess,
    scope: CoroutineScope,
    branchContextKey: String,
    productsLoadGeneration: MutableState<Long>,
    productsLoadJob: MutableState<Job?>,
    selectedBranchName: MutableState<String>,
    retryRetailData: MutableState<() -> Unit>,
    productsLoading: MutableState<Boolean>,
    operationsApi: OptioOperationsApi,
    profile: UserProfile,
    latestBranchContext: State<String>,
    requestedWarehouseId: MutableState<String?>,
    retailWarehouses: MutableState<List<OperationWarehouseDto>>,
    activeWarehouse: MutableState<OperationWarehouseDto?>,
    products: SnapshotStateList<RetailProduct>,
    retailMessage: MutableState<String>,
    salesLoadGeneration: MutableState<Long>,
    salesLoadJob: MutableState<Job?>,
    salesLoading: MutableState<Boolean>,
    sales: SnapshotStateList<RetailSale>,
    fastButtonsLoadGeneration: MutableState<Long>,
    fastButtonsLoadJob: MutableState<Job?>,
    salesFastButtons: SnapshotStateList<OperationSalesFastButtonDto>,
    shiftLoadGeneration: MutableState<Long>,
    cashierShiftLoading: MutableState<Boolean>,
    shiftLoadJob: MutableState<Job?>,
    cashierShift: MutableState<OperationCashierShiftDto?>,
    cashierShiftConfirmed: MutableState<Boolean>,
) {
    val busy = { saleSubmitting.value || stockReplenishing.value }
    if (busy() || refreshJob.element?.isActive == true) return
    refreshedAt.element = getPlatformTimeMillis()
    refreshJob.element = refreshScope.launch {
        loadRetailProducts(
            scope, branchContextKey, productsLoadGeneration, productsLoadJob, selectedBranchName, retryRetailData, productsLoading,
            operationsApi, profile, latestBranchContext, requestedWarehouseId, retailWarehouses, activeWarehouse, products,
            retailMessage, silent = true,
        )
        productsLoadJob.value?.join()
        if (busy()) return@launch
        if (access.canViewSales || access.canSell) {
            loadRetailSales(
                scope, branchContextKey, salesLoadGeneration, salesLoadJob, retryRetailData, salesLoading, operationsApi,
                latestBranchContext, sales, retailMessage, silent = true,
            )
            salesLoadJob.value?.join()
            if (busy()) return@launch
            loadSalesFastButtons(
                scope, branchContextKey, fastButtonsLoadGeneration, fastButtonsLoadJob, operationsApi, latestBranchContext,
                salesFastButtons, silent = true,
            )
            fastButtonsLoadJob.value?.join()
        }
        if (!busy() && !cashierShiftLoading.value) {
            loadCurrentCashierShift(
                scope, branchContextKey, shiftLoadGeneration, access, cashierShiftLoading, shiftLoadJob, activeWarehouse,
                cashierShift, cashierShiftConfirmed, operationsApi, latestBranchContext, silent = true,
            )
            shiftLoadJob.value?.join()
        }
    }
}

/**
 * Closes the open shift with the cash counted in the drawer. The backend answers the closed
 * shift with its expected cash and variance, which the message and the snackbar show; the sales
 * are reloaded, as the shift's receipts are final now.
 */
internal fun closeCashierShift(
    branchContextKey: String,
    shiftLoadGeneration: MutableState<Long>,
    scope: CoroutineScope,
    cashierShift: MutableState<OperationCashierShiftDto?>,
    retailMessage: MutableState<String>,
    cashierShiftLoading: MutableState<Boolean>,
    cashierShiftConfirmed: MutableState<Boolean>,
    shiftLoadJob: MutableState<Job?>,
    operationsApi: OptioOperationsApi,
    latestBranchContext: State<String>,
    shiftSnackbar: SnackbarHostState,
    salesLoadGeneration: MutableState<Long>,
    salesLoadJob: MutableState<Job?>,
    retryRetailData: MutableState<() -> Unit>,
    salesLoading: MutableState<Boolean>,
    sales: SnapshotStateList<RetailSale>,
    closingCashTenge: Long,
) {
    val shift = cashierShift.value ?: return
    if (cashierShiftLoading.value) return
    val generation = ++shiftLoadGeneration.value
    cashierShiftLoading.value = true
    shiftLoadJob.value = scope.launch {
        val result = retailLoad {
            operationsApi.closeCashierShift(
                shift.id,
                OperationCloseCashierShiftRequest(closingCashTenge, operationsApi.newIdempotencyKey("shift-close")),
            ).getOrThrow()
        }
        cashierShiftLoading.value = false
        if (shiftLoadGeneration.value != generation || latestBranchContext.value != branchContextKey) return@launch
        result.onSuccess { closed ->
            cashierShift.value = null
            cashierShiftConfirmed.value = true
            retailMessage.value = retailUiText(
                RetailUiText.ShiftClosedVariance,
                args = *arrayOf("amount" to retailSignedMoneyText(closed.cashVarianceTenge ?: 0L)),
            )
            loadRetailSales(
                scope, branchContextKey, salesLoadGeneration, salesLoadJob, retryRetailData, salesLoading, operationsApi,
                latestBranchContext, sales, retailMessage, silent = true,
            )
            scope.launch { shiftSnackbar.showSnackbar(retailMessage.value) }
        }.onFailure { error ->
            retailMessage.value = error.toRetailHumanMessage(retailUiText(RetailUiText.FeedbackNeedsAttention))
        }
    }
}

/** Runs one request, keeping cancellation a cancellation. */
internal suspend fun <T> retailLoad(block: suspend () -> T): Result<T> = try {
    Result.success(block())
} catch (cancelled: CancellationException) {
    throw cancelled
} catch (error: Exception) {
    Result.failure(error)
}

/** The backend's own (localized) text for its refusals, the fallback for anything else. */
internal fun Throwable.toRetailHumanMessage(fallback: String): String =
    (this as? BackendApiException)?.let { it.details.message?.takeIf(String::isNotBlank) ?: it.message } ?: fallback

/** A product of the catalogue with its stock in the warehouse (zero where it has none). */
internal fun OperationProductDto.toRetailProduct(warehouse: OperationWarehouseDto?, balances: List<OperationStockBalanceDto>): RetailProduct {
    val own = balances.filter { it.productId == id }
    return RetailProduct(
        sku = sku.ifBlank { id },
        name = name,
        category = category,
        stockMilli = own.sumOf { it.quantity }.coerceAtLeast(0.0).toRetailQuantityMilliOrNull() ?: 0L,
        reservedMilli = own.sumOf { it.reservedQuantity }.coerceAtLeast(0.0).toRetailQuantityMilliOrNull() ?: 0L,
        priceTenge = salePriceTenge,
        purchaseTenge = purchasePriceTenge,
        id = id,
        warehouseId = warehouse?.id,
        warehouseName = warehouse?.name.orEmpty(),
        branchId = warehouse?.branchId.orEmpty(),
        branchName = warehouse?.branchName.orEmpty(),
        barcode = barcode,
        unit = unit,
        quantityScale = quantityScale.coerceIn(0, 3),
        brand = brand,
        packageName = packageName,
        storageZone = storageZone,
        storageCell = storageCell,
        minStock = minStock,
        maxStock = maxStock,
        taxCategory = taxCategory,
        vatRatePercent = vatRatePercent,
        vatIncluded = vatIncluded,
        serialTrackingEnabled = serialTrackingEnabled,
        wholesalePriceTenge = wholesalePriceTenge,
    )
}

/** A receipt as a history row: id is the receipt number, sourceReceiptId the backend id. */
internal fun OperationSalesReceiptDto.toRetailSale(): RetailSale = RetailSale(
    id = receiptNumber.ifBlank { id },
    time = formatPlatformHourMinute(createdAt),
    productName = items.joinToString(", ") { it.productName },
    quantityMilli = items.sumOf { it.quantity.toRetailQuantityMilliOrNull() ?: 0L },
    amountTenge = amountTenge,
    payment = paymentMethod,
    cashierName = cashierName,
    warehouseId = warehouseId,
    warehouseName = warehouseName,
    customerName = customerName,
    documentDate = documentDate,
    fiscalStatus = fiscalStatus,
    fiscalProvider = fiscalProvider,
    fiscalId = fiscalId,
    fiscalQrUrl = fiscalQrUrl,
    items = items,
    sourceReceiptId = id,
    returnSettlement = deliverySettlement,
    backendStatus = status,
    priceMode = priceMode,
)

/** A posted receipt with something left to return. */
internal fun RetailSale.canStartReturn(): Boolean =
    !sourceReceiptId.isNullOrBlank() && backendStatus.trim().uppercase() in POSTED_RECEIPT_STATUSES &&
        returnSettlement?.fullyReturned != true

/** The payment method's name as receipts print it. */
fun retailPaymentTitle(method: String, language: OptioLanguage = OptioStrings.currentLanguage): String =
    paymentMethodLabel(language == OptioLanguage.Kk, method)

internal fun MutableState<String?>.setRetailSettingsMessage(message: String?) {
    value = message
}

internal fun MutableState<Boolean>.setRetailSettingsBusy(busy: Boolean) {
    value = busy
}

/** Money with its sign: a shortage shows as "−1 500 ₸". */
internal fun retailSignedMoneyText(amount: Long): String =
    (if (amount < 0) "\u2212" else "") + retailMoneyText(kotlin.math.abs(amount))
