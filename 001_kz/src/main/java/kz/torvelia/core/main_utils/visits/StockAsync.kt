/*
 * Suspending extension listing stock balances with a fixed limit of 500, returning the API's
 * Result unchanged.
 */
package kz.torvelia.core.main_utils.visits

import kz.torvelia.core.operations.OperationStockBalanceDto
import kz.torvelia.core.operations.OptioOperationsApi

suspend fun OptioOperationsApi.stockAsync(): Result<List<OperationStockBalanceDto>> =
    listStockBalances(limit = 500)
