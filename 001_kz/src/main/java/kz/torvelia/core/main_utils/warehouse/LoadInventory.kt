/*
 * Fetches INVENTORY movement documents with the same call and arguments as the other document
 * loaders.
 */
package kz.torvelia.core.main_utils.warehouse

import kz.torvelia.core.operations.OperationMovementDocumentDto
import kz.torvelia.core.operations.OptioOperationsApi

internal suspend fun loadInventory(api: OptioOperationsApi): Result<List<OperationMovementDocumentDto>> {
    return api.listMovementDocuments("INVENTORY", 200)
}
