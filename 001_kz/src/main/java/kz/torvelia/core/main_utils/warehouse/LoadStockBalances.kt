/*
 * Fetches stock balances and returns the API's Result as is, so callers handle any failure.
 */
package kz.torvelia.core.main_utils.warehouse

import kz.torvelia.core.operations.OperationStockBalanceDto
import kz.torvelia.core.operations.OptioOperationsApi

internal suspend fun loadStockBalances(api: OptioOperationsApi): Result<List<OperationStockBalanceDto>> {
    return api.listStockBalances()
}
