/*
 * Cancels a pending production submission for the session that was active when the cancel began,
 * turns the outcome into a user message, and then reloads manufacturer data into the shared
 * Compose state holders. The session check stops a late answer from overwriting state that belongs
 * to a newer session. The finally block releases the busy flag and bumps the revision counter on
 * every path.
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

/**
 * The refresh is given the explicit scope parameter, not the receiver scope. The busy flag and the
 * revision counter are the only holders that the refresh does not receive.
 */
internal suspend fun CoroutineScope.cancelManufacturerProduction(
    startedSession: OptioCoreSessionSnapshot,
    message: MutableState<in String>,
    scope: CoroutineScope,
    refreshJob: MutableState<Job?>,
    canViewInventory: Boolean,
    api: OptioOperationsApi,
    canViewMovements: Boolean,
    canUseProduction: Boolean,
    productionSection: Boolean,
    dataLoading: MutableState<Boolean>,
    completedProductionCount: MutableState<in Int>,
    productionBalances: MutableState<List<OperationStockBalanceDto>>,
    productsLoaded: MutableState<Boolean>,
    documentsLoaded: MutableState<Boolean>,
    recipesLoaded: MutableState<Boolean>,
    warehousesLoaded: MutableState<Boolean>,
    warehouses: MutableState<List<OperationWarehouseDto>>,
    products: MutableState<List<ManufacturerItem>>,
    documents: MutableState<List<OperationMovementDocumentDto>>,
    managedWorkspace: MutableState<in Result<ManufacturingWorkspace>>,
    recipes: SnapshotStateList<ProductionRecipe>,
    productionBusy: MutableState<Boolean>,
    productionRevision: MutableState<Int>
) {
    // The try makes sure the finally block runs on the stale early return and on any exception
    // thrown by the cancel call or the refresh.
    try {
        val cancellation = ProductionSubmission.cancelPending(startedSession)
        // The result is ignored if another session was started meanwhile.
        if (OptioCoreSessionStore.snapshot.value !== startedSession) {
            return
        }
        // A success with status CANCELLED means confirmed, any other success status counts as
        // already saved, and a failed Result shows the unconfirmed text.
        message.value = cancellation.fold(
            onSuccess = { resolution ->
                if (resolution.status == "CANCELLED") {
                    manufacturerText(ManufacturerText.CancelRequestConfirmed)
                } else {
                    manufacturerText(ManufacturerText.CancelRequestAlreadySaved)
                }
            },
            onFailure = { manufacturerText(ManufacturerText.CancelRequestUnconfirmed) }
        )
        // The refresh runs after failures too, so lists and counts are reloaded whatever the
        // cancel outcome was.
        refreshManufacturerData(
            scope = scope,
            refreshJob = refreshJob,
            canViewInventory = canViewInventory,
            api = api,
            canViewMovements = canViewMovements,
            canUseProduction = canUseProduction,
            productionSectionVisible = productionSection,
            dataLoading = dataLoading,
            completedProductionCount = completedProductionCount,
            productionBalances = productionBalances,
            productsLoaded = productsLoaded,
            documentsLoaded = documentsLoaded,
            recipesLoaded = recipesLoaded,
            warehousesLoaded = warehousesLoaded,
            warehouses = warehouses,
            products = products,
            message = message,
            documents = documents,
            managedWorkspace = managedWorkspace,
            recipes = recipes
        )
    } finally {
        productionBusy.value = false
        // This runs on every exit, stale ones included, so readers of this state see a change (for
        // example, 3 becomes 4).
        productionRevision.value = productionRevision.value + 1
    }
}
