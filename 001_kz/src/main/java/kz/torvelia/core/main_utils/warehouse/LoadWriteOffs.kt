/*
 * Fetches movement documents of the WRITE_OFF type and hands back the API's Result unchanged.
 */
package kz.torvelia.core.main_utils.warehouse

import kz.torvelia.core.operations.OperationMovementDocumentDto
import kz.torvelia.core.operations.OptioOperationsApi

internal suspend fun loadWriteOffs(api: OptioOperationsApi): Result<List<OperationMovementDocumentDto>> {
    return api.listMovementDocuments("WRITE_OFF", 200)
}
