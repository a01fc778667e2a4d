/*
 * Wraps the movement-document request of a pending return attempt in a serializable form.
 */
package kz.torvelia.core.presentation

import kotlinx.serialization.Serializable
import kz.torvelia.core.operations.OperationCreateMovementDocumentRequest

@Serializable
data class RetailReturnAttemptSnapshot(
    val request: OperationCreateMovementDocumentRequest,
)
