/*
 * Fetches movement documents of the INITIAL_BALANCE type and hands back the API's Result
 * unchanged.
 */
package kz.torvelia.core.main_utils.warehouse

import kz.torvelia.core.operations.OperationMovementDocumentDto
import kz.torvelia.core.operations.OptioOperationsApi

internal suspend fun loadInitialBalances(api: OptioOperationsApi): Result<List<OperationMovementDocumentDto>> {
    return api.listMovementDocuments("INITIAL_BALANCE", 200)
}
