/*
 * Fetches movement documents from the operations API and returns its Result as is, with no
 * filtering.
 */
package kz.torvelia.core.main_utils.main

import kz.torvelia.core.operations.OperationMovementDocumentDto
import kz.torvelia.core.operations.OptioOperationsApi

/** Накладные — вызывает [OptioOperationsApi.listMovementDocuments]. */
suspend fun loadDocumentsCall(api: OptioOperationsApi): Result<List<OperationMovementDocumentDto>> {
    // Same call as loadMovementDocuments.
    return api.listMovementDocuments()
}
