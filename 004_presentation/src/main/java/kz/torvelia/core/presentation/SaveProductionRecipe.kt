/*
 * Saves a production recipe through the operations API and reports each stage in one shared
 * message state. The message is set before the suspend call and then replaced by the outcome. Only
 * a successful save passes the scope, refresh job holder, permission flags and every state holder
 * on to refreshManufacturerData. A failure changes the message alone and leaves the loaded lists
 * as they were.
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
import kz.torvelia.core.operations.OptioOperationsApi

internal suspend fun saveProductionRecipe(
    api: OptioOperationsApi,
    recipe: ProductionRecipe,
    messageState: MutableState<String>,
    productsState: MutableState<List<ManufacturerItem>>,
    scope: CoroutineScope,
    refreshJobState: MutableState<Job?>,
    canViewInventory: Boolean,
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
    documentsState: MutableState<List<OperationMovementDocumentDto>>,
    managedWorkspaceState: MutableState<kotlin.Result<ManufacturingWorkspace?>?>,
    recipes: SnapshotStateList<ProductionRecipe>,
) {
    // Set before the suspend call so the saving text stays visible for the whole wait on the API.
    messageState.value = manufacturerText(ManufacturerText.SavingRecipe)
    // The request is built from the product list held at this moment, so products loaded after
    // this line are not seen by this save.
    val request = recipe.toUpsertProductionRecipeRequest(productsState.value)
    // Suspends until the API answers; the outcome comes back as a Result rather than a thrown
    // exception, which is why it is folded below.
    val result = api.saveProductionRecipe(request)
    // On failure the error's own message goes into the error template; when that message is null,
    // the generic save-failed text is used instead.
    result.fold(
        onSuccess = {
            messageState.value = manufacturerText(ManufacturerText.RecipeSaved)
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
        },
        onFailure = { error ->
            messageState.value = manufacturerText(
                ManufacturerText.Error,
                "message" to (error.message ?: manufacturerText(ManufacturerText.SaveRecipeFailed)),
            )
        },
    )
}
