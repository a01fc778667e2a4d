/*
 * Connects a retail outlet screen's shared state to the workspace refresh signal. It holds
 * references to the screen's Compose state, coroutine scopes, jobs and API client. When invoked,
 * it collects WorkspaceRefreshSignal.events with one WorkspaceEventCollector built from those same
 * references. Nothing is copied, so whatever the collector writes into the MutableState holders,
 * snapshot lists and Ref boxes lands in the objects the caller still holds and reads. The call
 * suspends for as long as that collection runs.
 */
package kz.torvelia.core.presentation

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlin.jvm.internal.Ref
import kz.torvelia.core.operations.OperationCashierShiftDto
import kz.torvelia.core.operations.OperationSalesFastButtonDto
import kz.torvelia.core.operations.OperationWarehouseDto
import kz.torvelia.core.operations.OptioOperationsApi
import kz.torvelia.core.operations.WorkspaceRefreshSignal
import kz.torvelia.core.utils.model.data.UserProfile

/**
 * Bundles every dependency the collector needs so that invoke stays a single call. Most fields are
 * mutable holders rather than values. Ref.ObjectRef and Ref.LongRef are plain boxes whose element
 * can be replaced, and MutableState and SnapshotStateList are Compose snapshot state, so changes
 * made through them are seen by any composition reading them. The plain values, such as
 * initialEvent, branchContextKey, access and profile, are fixed for the life of this instance,
 * while latestBranchContext is a State whose current value can be read later.
 */
private class RetailOutletWorkspaceEvents(
    private val initialEvent: Long,
    private val refreshJob: Ref.ObjectRef<Job?>,
    private val refreshedAt: Ref.LongRef,
    private val refreshScope: CoroutineScope,
    private val saleSubmitting: MutableState<Boolean>,
    private val stockReplenishing: MutableState<Boolean>,
    private val access: RetailAccess,
    private val scope: CoroutineScope,
    private val branchContextKey: String,
    private val productsLoadGeneration: MutableState<Long>,
    private val productsLoadJob: MutableState<Job?>,
    private val selectedBranchName: MutableState<String>,
    private val retryRetailData: MutableState<() -> Unit>,
    private val productsLoading: MutableState<Boolean>,
    private val operationsApi: OptioOperationsApi,
    private val profile: UserProfile,
    private val latestBranchContext: State<String>,
    private val requestedWarehouseId: MutableState<String?>,
    private val retailWarehouses: MutableState<List<OperationWarehouseDto>>,
    private val activeWarehouse: MutableState<OperationWarehouseDto?>,
    private val products: SnapshotStateList<RetailProduct>,
    private val retailMessage: MutableState<String>,
    private val salesLoadGeneration: MutableState<Long>,
    private val salesLoadJob: MutableState<Job?>,
    private val salesLoading: MutableState<Boolean>,
    private val sales: SnapshotStateList<RetailSale>,
    private val fastButtonsLoadGeneration: MutableState<Long>,
    private val fastButtonsLoadJob: MutableState<Job?>,
    private val salesFastButtons: SnapshotStateList<OperationSalesFastButtonDto>,
    private val shiftLoadGeneration: MutableState<Long>,
    private val cashierShiftLoading: MutableState<Boolean>,
    private val shiftLoadJob: MutableState<Job?>,
    private val cashierShift: MutableState<OperationCashierShiftDto?>,
    private val cashierShiftConfirmed: MutableState<Boolean>,
) {
    // Each call builds a fresh collector and starts its own collection, so calling it twice gives
    // two collectors writing into the same state holders. Because it suspends, it has to be called
    // from a coroutine.
    suspend operator fun invoke() {
        WorkspaceRefreshSignal.events.collect(
            RefreshCollector(
                initialEvent = initialEvent,
                refreshJob = refreshJob,
                refreshedAt = refreshedAt,
                refreshScope = refreshScope,
                saleSubmitting = saleSubmitting,
                stockReplenishing = stockReplenishing,
                access = access,
                scope = scope,
                branchContextKey = branchContextKey,
                productsLoadGeneration = productsLoadGeneration,
                productsLoadJob = productsLoadJob,
                selectedBranchName = selectedBranchName,
                retryRetailData = retryRetailData,
                productsLoading = productsLoading,
                operationsApi = operationsApi,
                profile = profile,
                latestBranchContext = latestBranchContext,
                requestedWarehouseId = requestedWarehouseId,
                retailWarehouses = retailWarehouses,
                activeWarehouse = activeWarehouse,
                products = products,
                retailMessage = retailMessage,
                salesLoadGeneration = salesLoadGeneration,
                salesLoadJob = salesLoadJob,
                salesLoading = salesLoading,
                sales = sales,
                fastButtonsLoadGeneration = fastButtonsLoadGeneration,
                fastButtonsLoadJob = fastButtonsLoadJob,
                salesFastButtons = salesFastButtons,
                shiftLoadGeneration = shiftLoadGeneration,
                cashierShiftLoading = cashierShiftLoading,
                shiftLoadJob = shiftLoadJob,
                cashierShift = cashierShift,
                cashierShiftConfirmed = cashierShiftConfirmed,
            ),
        )
    }
}
