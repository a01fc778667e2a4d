/*
 * Fetches the warehouses of the organization, always from the server, and hands back the API's Result unchanged.
 */
package kz.torvelia.core.main_utils.warehouse

import kz.torvelia.core.operations.OperationWarehouseDto
import kz.torvelia.core.operations.OptioOperationsApi

internal suspend fun loadWarehouses(api: OptioOperationsApi): Result<List<OperationWarehouseDto>> {
    return api.listWarehouses(forceRefresh = true)
}
