/*
 * Fetches movement documents of the GOODS_RETURN_OUT type and hands back the API's Result unchanged.
 */
package kz.torvelia.core.main_utils.warehouse

import kz.torvelia.core.operations.OperationMovementDocumentDto
import kz.torvelia.core.operations.OptioOperationsApi

internal suspend fun loadReturnsOut(api: OptioOperationsApi): Result<List<OperationMovementDocumentDto>> {
    return api.listMovementDocuments("GOODS_RETURN_OUT", 200)
}
