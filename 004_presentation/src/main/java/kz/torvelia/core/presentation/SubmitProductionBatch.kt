/*
 * Finishes a production submission tied to the session snapshot taken when it started, and reports
 * the outcome. ProductionSubmission.submit runs first. Its result is used only while the session
 * store still holds that same snapshot; in that case the message shows the recovered quantity or
 * an unconfirmed notice, and refreshManufacturerData receives the scope and state holders. On
 * every exit, including an exception or a stale session, the finally block clears the busy flag
 * and bumps the revision counter.
 */
package kz.torvelia.core.presentation

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kz.torvelia.core.operations.ManufacturingWorkspace
import kz.torvelia.core.operations.OperationMovementDocumentDto
import kz.torvelia.core.operations.OperationStockBalanceDto
import kz.torvelia.core.operations.OperationWarehouseDto
import kz.torvelia.core.operations.OptioCoreSessionSnapshot
import kz.torvelia.core.operations.OptioCoreSessionStore
import kz.torvelia.core.operations.OptioOperationsApi
import kz.torvelia.core.operations.ProductionSubmission

internal suspend fun submitProductionBatch(
    startedSession: OptioCoreSessionSnapshot,
    messageState: MutableState<String>,
    scope: CoroutineScope,
    refreshJobState: MutableState<Job?>,
    canViewInventory: Boolean,
    api: OptioOperationsApi,
    canViewMovements: Boolean,
    canUseProduction: Boolean,
    productionSection: Boolean,
    dataLoadingState: MutableState<Boolean>,
    completedProductionCountState: MutableState<Int>,
    productionBalancesState: MutableState<List<OperationStockBalanceDto>>,
    productsLoadedState: MutableState<Boolean>,
    documentsLoadedState: MutableState<Boolean>,
    recipesLoadedState: MutableState<Boolean>,
    warehousesLoadedState: MutableState<Boolean>,
    warehousesState: MutableState<List<OperationWarehouseDto>>,
    productsState: MutableState<List<ManufacturerItem>>,
    documentsState: MutableState<List<OperationMovementDocumentDto>>,
    managedWorkspaceState: MutableState<kotlin.Result<ManufacturingWorkspace?>?>,
    recipes: SnapshotStateList<ProductionRecipe>,
    productionBusyState: MutableState<Boolean>,
    productionRevisionState: MutableState<Int>,
) {
    try {
        // The session check below compares by reference with !==, so a newly emitted snapshot
        // counts as a change even if its contents match the started one.
        ProductionSubmission.submit(null, startedSession).also { result ->
            // Ignore the outcome when the session changed while the submission was running.
            if (OptioCoreSessionStore.snapshot.value !== startedSession) return@also
            // Both branches produce a message; the success text carries the batch output quantity
            // formatted by toCleanString.
            messageState.value = result.fold(
                onSuccess = { batch ->
                    manufacturerText(
                        ManufacturerText.ProductionRecovered,
                        "quantity" to batch.outputQuantity.toCleanString(),
                    )
                },
                onFailure = { manufacturerText(ManufacturerText.ProductionRecoveryUnconfirmed) },
            )
            // Reached only when the session is unchanged, so a stale result neither reloads data
            // nor overwrites the message.
            refreshManufacturerData(
                scope,
                refreshJobState,
                canViewInventory,
                api,
                canViewMovements,
                canUseProduction,
                productionSection,
                dataLoadingState,
                completedProductionCountState,
                productionBalancesState,
                productsLoadedState,
                documentsLoadedState,
                recipesLoadedState,
                warehousesLoadedState,
                warehousesState,
                productsState,
                messageState,
                documentsState,
                managedWorkspaceState,
                recipes,
            )
        }
    } finally {
        // Runs even when the session changed, the refresh was skipped or submit threw, so the busy
        // flag never stays set after this call.
        productionBusyState.value = false
        // Bumped on every exit path, for example from 4 to 5, so each finished submission yields a
        // new value even when its outcome was ignored.
        productionRevisionState.value = productionRevisionState.value + 1
    }
}
