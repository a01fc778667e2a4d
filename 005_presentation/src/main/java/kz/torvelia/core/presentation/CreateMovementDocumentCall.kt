/*
 * Creates a movement document online from a captured request, with the id given at call time set
 * as its idempotencyKey.
 */
package kz.torvelia.core.presentation

import kz.torvelia.core.operations.OperationCreateMovementDocumentRequest
import kz.torvelia.core.operations.OptioOperationsApi

private class CreateMovementDocumentCall(
    val api: OptioOperationsApi,
    val req: OperationCreateMovementDocumentRequest,
) : suspend (String) -> Result<*> {
    /**
     * The idempotencyKey is set on a copy, so req keeps its own value and each call sends only the id
     * passed to it.
     */
    override suspend operator fun invoke(it: String) = api.createMovementDocumentOnline(req.copy(idempotencyKey = it))
}
