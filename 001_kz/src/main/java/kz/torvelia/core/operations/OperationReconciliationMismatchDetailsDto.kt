/*
 * Bundles one reconciliation mismatch with its optional mapping, normalized comparison, related
 * sync jobs, attempts, audit events, redacted technical details and available action names into a
 * single serializable value.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Only mismatch is required. Every other property has a default (null, empty list, empty map,
 * empty string or a fresh comparison object), so constructors and kotlinx decoding can leave those
 * fields out.
 */
@Serializable
data class OperationReconciliationMismatchDetailsDto(
    val mismatch: OperationReconciliationMismatchDto,
    val mapping: OperationReconciliationMappingDto? = null,
    val normalizedComparison: OperationReconciliationNormalizedComparisonDto = OperationReconciliationNormalizedComparisonDto(),
    val relatedSyncJobs: List<OperationReconciliationSyncJobRefDto> = emptyList(),
    val attempts: List<OperationReconciliationAttemptDto> = emptyList(),
    val safeErrorCode: String = "",
    val auditEvents: List<OperationReconciliationAuditEventDto> = emptyList(),
    val redactedTechnicalDetails: Map<String, String> = emptyMap(),
    val availableActions: List<String> = emptyList()
)
