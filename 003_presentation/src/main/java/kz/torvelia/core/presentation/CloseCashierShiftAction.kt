/*
 * Wraps closeCashierShift as a reusable (Long) -> Unit callback. The state holders, coroutine
 * scope, operations API and snackbar host are captured once at construction. Every call therefore
 * works on the same MutableState, SnapshotStateList and Job holders that the rest of the screen
 * reads. Only the Long argument changes between calls: the counted closing cash, which reaches
 * closeCashierShift as closingCashTenge.
 */
package kz.torvelia.core.presentation

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kz.torvelia.core.operations.OperationCashierShiftDto
import kz.torvelia.core.operations.OptioOperationsApi

/**
 * Implementing the function type lets an instance be passed wherever a plain (Long) -> Unit lambda
 * is expected.
 */
internal class CloseCashierShiftAction(
    private val branchContextKey: String,
    private val shiftLoadGeneration: MutableState<Long>,
    private val scope: CoroutineScope,
    private val cashierShift: MutableState<OperationCashierShiftDto?>,
    private val retailMessage: MutableState<String>,
    private val cashierShiftLoading: MutableState<Boolean>,
    private val cashierShiftConfirmed: MutableState<Boolean>,
    private val shiftLoadJob: MutableState<Job?>,
    private val operationsApi: OptioOperationsApi,
    private val latestBranchContext: State<String>,
    private val shiftSnackbar: SnackbarHostState,
    private val salesLoadGeneration: MutableState<Long>,
    private val salesLoadJob: MutableState<Job?>,
    private val retryRetailData: MutableState<() -> Unit>,
    private val salesLoading: MutableState<Boolean>,
    private val sales: SnapshotStateList<RetailSale>,
) : (Long) -> Unit {
    /**
     * The counted closing cash is the only per-call input; branchContextKey and the other captured
     * values stay fixed for the life of this instance.
     */
    override fun invoke(closingCashTenge: Long) {
        closeCashierShift(
            branchContextKey = branchContextKey,
            shiftLoadGeneration = shiftLoadGeneration,
            scope = scope,
            cashierShift = cashierShift,
            retailMessage = retailMessage,
            cashierShiftLoading = cashierShiftLoading,
            cashierShiftConfirmed = cashierShiftConfirmed,
            shiftLoadJob = shiftLoadJob,
            operationsApi = operationsApi,
            latestBranchContext = latestBranchContext,
            shiftSnackbar = shiftSnackbar,
            salesLoadGeneration = salesLoadGeneration,
            salesLoadJob = salesLoadJob,
            retryRetailData = retryRetailData,
            salesLoading = salesLoading,
            sales = sales,
            closingCashTenge = closingCashTenge,
        )
    }
}
