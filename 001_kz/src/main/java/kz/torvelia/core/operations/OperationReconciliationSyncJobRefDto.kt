/*
 * Serializable reference to a reconciliation sync job, carrying its status, accepted and rejected
 * record counts, and creation and finish times.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be missing from input, so they decode as empty strings, zero counts, or
 * a null finish time.
 */
@Serializable
data class OperationReconciliationSyncJobRefDto(
    val jobId: String,
    val status: String,
    val idempotencyKey: String = "",
    val payloadHash: String = "",
    val recordsAccepted: Int = 0,
    val recordsRejected: Int = 0,
    val createdAt: Long,
    val finishedAt: Long? = null,
)
