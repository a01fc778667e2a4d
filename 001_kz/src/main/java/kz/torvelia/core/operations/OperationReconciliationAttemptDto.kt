/*
 * Serializable data record of one attempted action: its ID, type, status, creation time and
 * message.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class OperationReconciliationAttemptDto(
    val actionId: String,
    val actionType: String,
    val status: String,
    val createdAt: Long,
    val safeMessage: String = "",
)
