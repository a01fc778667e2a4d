package kz.torvelia.core.main_utils.main

import kz.torvelia.core.operations.OperationMovementDocumentDto
import kz.torvelia.core.operations.OptioOperationsApi

/** Документы перемещения — вызывает [OptioOperationsApi.listMovementDocuments]. */
suspend fun loadMovementDocuments(api: OptioOperationsApi): Result<List<OperationMovementDocumentDto>> =
    api.listMovementDocuments()
