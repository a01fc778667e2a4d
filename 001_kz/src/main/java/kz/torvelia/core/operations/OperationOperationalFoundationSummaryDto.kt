/*
 * Holds one serializable snapshot: an overall status string, five signal objects of one shared
 * type, and a numeric generation time.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * No property has a default, so kotlinx.serialization requires every field when decoding and fails
 * if one is missing.
 */
@Serializable
data class OperationOperationalFoundationSummaryDto(
    val status: String,
    val branchScope: OperationOperationalFoundationSignalDto,
    val auditTrail: OperationOperationalFoundationSignalDto,
    val eventBus: OperationOperationalFoundationSignalDto,
    val idempotency: OperationOperationalFoundationSignalDto,
    val softArchive: OperationOperationalFoundationSignalDto,
    val generatedAt: Long,
)
