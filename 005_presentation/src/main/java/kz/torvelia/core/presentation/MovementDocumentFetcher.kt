/*
 * Adapts getMovementDocument into a suspend function value that takes the document id and returns
 * the API's Result unchanged.
 */
package kz.torvelia.core.presentation

import kz.torvelia.core.operations.OperationMovementDocumentDto
import kz.torvelia.core.operations.OptioOperationsApi

private class MovementDocumentFetcher(
    val api: OptioOperationsApi,
) : suspend (String) -> Result<OperationMovementDocumentDto> {
    override suspend operator fun invoke(id: String) = api.getMovementDocument(id)
}
