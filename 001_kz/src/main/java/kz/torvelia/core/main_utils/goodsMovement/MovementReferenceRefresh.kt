/*
 * Loads the four reference lists a goods-movement document needs (products, warehouses, balances
 * and counterparties) concurrently in the caller's scope, and returns them together in one result.
 */
package kz.torvelia.core.main_utils.goodsMovement

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kz.torvelia.core.main_utils.goodsMovement.models.MovementDocumentType
import kz.torvelia.core.operations.OptioOperationsApi

internal suspend fun CoroutineScope.refreshMovementReferences(
    operationsApi: OptioOperationsApi,
    type: MovementDocumentType
): MovementReferenceRefreshResult {
    // All four loads start before any await, so they run in parallel; an exception from any load
    // is rethrown at its await.
    val products = async { loadMovementProducts(operationsApi) }
    val warehouses = async { operationsApi.listWarehouses(true) }
    val balances = async { loadMovementBalances(operationsApi) }
    // Only the counterparty load depends on the document type.
    val counterparties = async { loadMovementCounterparties(operationsApi, type) }

    return MovementReferenceRefreshResult(
        products = products.await(),
        warehouses = warehouses.await(),
        balances = balances.await(),
        counterparties = counterparties.await()
    )
}
