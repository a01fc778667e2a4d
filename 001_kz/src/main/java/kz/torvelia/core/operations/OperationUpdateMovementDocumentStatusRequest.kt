/*
 * Serializable status change for a movement document; comment defaults to empty when omitted.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class OperationUpdateMovementDocumentStatusRequest(
    val status: String,
    val comment: String = ""
)
