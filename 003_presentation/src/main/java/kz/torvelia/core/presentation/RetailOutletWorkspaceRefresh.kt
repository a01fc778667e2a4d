/*
 * Keeps a retail outlet workspace's products, sales, fast sale buttons and cashier shift current
 * by reloading them silently and in sequence: once at start, after each new workspace refresh
 * signal, and on a timer when nothing else has refreshed recently. One local refresh function
 * launches a single job that calls the product loader and waits on the job the loader publishes.
 * Depending on the access flags, it then does the same for the sales loader, the fast-button
 * loader and the shift loader. Every loader writes into the caller's shared Compose state holders.
 * A refresh is skipped, or cut short between steps, while a sale is being submitted or stock is
 * being replenished.
 */
package kz.torvelia.core.presentation

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlin.time.TimeSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kz.torvelia.core.operations.OperationCashierShiftDto
import kz.torvelia.core.operations.OperationSalesFastButtonDto
import kz.torvelia.core.operations.OperationWarehouseDto
import kz.torvelia.core.operations.OptioOperationsApi
import kz.torvelia.core.operations.WorkspaceRefreshSignal
import kz.torvelia.core.utils.model.data.UserProfile

/**
 * Never returns because of the endless loop at the end. The refresh jobs and the signal collector
 * are launched in the receiver scope, so cancelling that scope stops all of them, while the
 * separate `scope` argument is only handed on to the loaders.
 */
internal suspend fun CoroutineScope.retailOutletWorkspaceRefresh(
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
    saleSubmitting: MutableState<Boolean>,
    stockReplenishing: MutableState<Boolean>,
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
    cashierShiftConfirmed: MutableState<Boolean>
) {
                        // Threshold compared against the last refresh mark; it matches the polling
                        // delay below.
                        val retailRefreshIntervalMillis = 60_000L
                        // A monotonic mark, so changes to the wall clock cannot shorten or stretch
                        // the interval.
                        var lastRetailRefreshMark = TimeSource.Monotonic.markNow()
                        var retailRefreshJob: Job? = null
                        fun refreshRetail() {
                            // A skipped call returns before the mark is reset, so the timer is not
                            // pushed back and the next polling tick can try again. The active-job
                            // check keeps refreshes from overlapping when a signal arrives during
                            // a running refresh.
                            if (saleSubmitting.value || stockReplenishing.value || retailRefreshJob?.isActive == true) return
                            // The mark is reset at launch, so a signal-driven refresh also delays
                            // the periodic one. For example, after a signal at 30 s, the check at
                            // 60 s sees only 30 000 ms elapsed and skips, and the check at 120 s
                            // refreshes.
                            lastRetailRefreshMark = TimeSource.Monotonic.markNow()
                            retailRefreshJob = launch {
                                loadRetailProducts(
                                    scope = scope,
                                    branchContextKey = branchContextKey,
                                    loadGeneration = productsLoadGeneration,
                                    loadJob = productsLoadJob,
                                    selectedBranchName = selectedBranchName,
                                    retryAction = retryRetailData,
                                    loading = productsLoading,
                                    api = operationsApi,
                                    profile = profile,
                                    latestBranchContext = latestBranchContext,
                                    requestedWarehouseId = requestedWarehouseId,
                                    warehouses = retailWarehouses,
                                    activeWarehouse = activeWarehouse,
                                    products = products,
                                    message = retailMessage,
                                    silent = true
                                )
                                // Waits for the job the loader stored, if any, so sales are not
                                // requested before products finish. When the value is null there
                                // is nothing to wait for.
                                productsLoadJob.value?.join()
                                // Checked again after each wait because a sale or replenishment
                                // may have started during the load; returning drops the remaining
                                // loads.
                                if (saleSubmitting.value || stockReplenishing.value) return@launch
                                // Sales and fast buttons are loaded only for users who can view
                                // sales or sell.
                                if (access.canViewSales || access.canSell) {
                                    loadRetailSales(
                                        scope = scope,
                                        branchContextKey = branchContextKey,
                                        loadGeneration = salesLoadGeneration,
                                        loadJob = salesLoadJob,
                                        retryAction = retryRetailData,
                                        loading = salesLoading,
                                        api = operationsApi,
                                        latestBranchContext = latestBranchContext,
                                        sales = sales,
                                        message = retailMessage,
                                        silent = true
                                    )
                                    // Waits for the sales load so fast buttons are requested only
                                    // after it ends.
                                    salesLoadJob.value?.join()
                                    if (saleSubmitting.value || stockReplenishing.value) return@launch
                                    loadSalesFastButtons(
                                        scope = scope,
                                        branchContextKey = branchContextKey,
                                        loadGeneration = fastButtonsLoadGeneration,
                                        loadJob = fastButtonsLoadJob,
                                        api = operationsApi,
                                        latestBranchContext = latestBranchContext,
                                        fastButtons = salesFastButtons,
                                        silent = true
                                    )
                                    // Holds the refresh job open until fast buttons finish, so the
                                    // active-job guard still blocks overlapping refreshes.
                                    fastButtonsLoadJob.value?.join()
                                }
                                // The shift is needed for selling or for returns. The busy flags
                                // are checked again here because this step also runs when the
                                // sales branch above was skipped; a shift load or close in flight
                                // is left to finish, as a new load would cancel it.
                                if (!saleSubmitting.value && !stockReplenishing.value && !cashierShiftLoading.value && (access.canSell || access.canReturnSales)) {
                                    loadCurrentCashierShift(
                                        scope = scope,
                                        branchContextKey = branchContextKey,
                                        loadGeneration = shiftLoadGeneration,
                                        access = access,
                                        loading = cashierShiftLoading,
                                        loadJob = shiftLoadJob,
                                        activeWarehouse = activeWarehouse,
                                        currentShift = cashierShift,
                                        confirmSelection = cashierShiftConfirmed,
                                        api = operationsApi,
                                        latestBranchContext = latestBranchContext,
                                        silent = true
                                    )
                                    // Keeps the refresh job alive until the shift load ends.
                                    shiftLoadJob.value?.join()
                                }
                            }
                        }

                        // Refresh whenever a new workspace refresh signal is emitted after start
                        val initialEvent = WorkspaceRefreshSignal.events.value
                        // Runs for as long as the receiver scope. Any event equal to the value
                        // captured at start is ignored, so re-observing the starting value does
                        // not repeat the initial refresh below.
                        launch {
                            WorkspaceRefreshSignal.events.collect { event ->
                                if (event != initialEvent) {
                                    refreshRetail()
                                }
                            }
                        }

                        // The first refresh runs right away, before the polling loop starts.
                        refreshRetail()
                        while (true) {
                            // Polls every 60 s. Because a signal may have reset the mark in
                            // between, gaps between periodic refreshes range from 60 s to just
                            // under 120 s.
                            delay(60_000L)
                            if (lastRetailRefreshMark.elapsedNow().inWholeMilliseconds >= retailRefreshIntervalMillis) {
                                refreshRetail()
                            }
                        }

}
