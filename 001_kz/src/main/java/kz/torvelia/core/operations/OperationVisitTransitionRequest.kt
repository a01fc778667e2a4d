/*
 * Serializable payload for one visit transition of an operation, carrying time, optional location
 * and accuracy, offline flag, reason, comment, and checklist and photo completion.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding tolerates missing keys; location stays null and both
 * completion flags default to true.
 */
@Serializable
data class OperationVisitTransitionRequest(
    val operationId: String = "",
    val timestamp: Long = 0L,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val accuracyMeters: Double? = null,
    val offline: Boolean = false,
    val reasonCode: String = "",
    val reason: String = "",
    val comment: String = "",
    val checklistCompleted: Boolean = true,
    val photoCompleted: Boolean = true,
    val notes: String = ""
)
