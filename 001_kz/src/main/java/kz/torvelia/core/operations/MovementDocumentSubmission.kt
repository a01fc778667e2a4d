/*
 * A submission either returns the confirmed document or is queued under a queueId and number.
 */
package kz.torvelia.core.operations

sealed interface MovementDocumentSubmission {
    data class Confirmed(val document: OperationMovementDocumentDto) : MovementDocumentSubmission
    data class Queued(val queueId: String, val number: String) : MovementDocumentSubmission
}
