/*
 * Fetches stock lots for one warehouse, passing the API's success or failure straight through.
 */
package kz.torvelia.core.presentation

import kz.torvelia.core.operations.OptioOperationsApi
import kz.torvelia.core.operations.StockLotDto

internal suspend fun loadBatches(api: OptioOperationsApi, selectedWarehouse: String): Result<List<StockLotDto>> {
    return api.stockLots(selectedWarehouse)
}
