/*
 * Fetches movement documents of the GOODS_IN type and passes the Result through unchanged to
 * callers.
 */
package kz.torvelia.core.main_utils.warehouse

import kz.torvelia.core.operations.OperationMovementDocumentDto
import kz.torvelia.core.operations.OptioOperationsApi

internal suspend fun loadGoodsIn(api: OptioOperationsApi): Result<List<OperationMovementDocumentDto>> {
    return api.listMovementDocuments("GOODS_IN", 200)
}
