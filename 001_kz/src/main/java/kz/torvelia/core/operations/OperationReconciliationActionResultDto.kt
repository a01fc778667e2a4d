/*
 * Holds the result of one reconciliation action as a serializable record, optionally carrying its
 * audit event.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be left out of decoded input.
 */
@Serializable
data class OperationReconciliationActionResultDto(
    val actionId: String,
    val idempotencyKey: String,
    val actor: String,
    val reason: String,
    val createdAt: Long,
    val resultingStatus: String,
    val warning: String = "",
    val safeMessage: String = "",
    val auditEvent: OperationReconciliationAuditEventDto? = null
)
