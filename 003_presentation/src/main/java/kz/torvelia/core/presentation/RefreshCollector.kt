/*
 * Turns a stream of Long refresh events into calls to refresh, skipping any event that is not
 * newer than the one current when collection began. Each emission hands refresh the same bundle
 * fixed at construction. That bundle holds Compose state for products, sales, fast buttons,
 * warehouses and the cashier shift, the Job holders and generation counters for those loads, the
 * branch context, the operations API and the user profile. The refresh job and last refresh time
 * live in Ref.ObjectRef and Ref.LongRef boxes. Anything written through them persists from one
 * emission to the next and is shared with any other holder of the same boxes.
 */
package kz.torvelia.core.presentation

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import kz.torvelia.core.operations.OperationCashierShiftDto
import kz.torvelia.core.operations.OperationSalesFastButtonDto
import kz.torvelia.core.operations.OperationWarehouseDto
import kz.torvelia.core.operations.OptioOperationsApi
import kz.torvelia.core.utils.model.data.UserProfile

/**
 * initialEvent is the threshold that every emitted value is compared against. It is a val and is
 * never updated, so the comparison always uses the value from construction rather than the last
 * event handled.
 */
internal class RefreshCollector(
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
) : FlowCollector<Long> {
    // The flow calls emit once per value and waits for it to return before delivering the next
    // one, so events are handled strictly in order and a slow refresh delays later events.
    override suspend fun emit(value: Long) {
        // Only events newer than the one seen when collection started trigger a refresh.
        if (value > initialEvent) {
            // For example, with initialEvent 5, an emission of 5 or 3 does nothing, while 6 and
            // then 7 each call refresh, because each is compared only with 5. Repeated or stale
            // values at or below the threshold are silently dropped.
            refresh(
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
            )
        }
    }
}
