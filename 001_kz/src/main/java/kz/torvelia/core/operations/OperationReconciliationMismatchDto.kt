/*
 * Serializable record of one reconciliation mismatch between the optio and external values of an
 * entity field, with its severity, status and allowed actions.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Only mismatchId, connectorId, entityType, mismatchType and detectedAt have no default, so
 * serialized input must carry them; omitted fields become empty text, an empty list, null or
 * false.
 */
@Serializable
data class OperationReconciliationMismatchDto(
    val mismatchId: String,
    val connectorId: String,
    val entityType: String,
    val optioId: String = "",
    val externalId: String = "",
    val displayName: String = "",
    val mismatchType: String,
    val fieldName: String = "",
    val optioValue: String = "",
    val externalValue: String = "",
    val normalizedOptioValue: String = "",
    val normalizedExternalValue: String = "",
    val sourceOfTruth: String = "unresolved",
    val severity: String = "warning",
    val status: String = "open",
    val detectedAt: Long,
    val lastSyncAt: Long? = null,
    val retryable: Boolean = false,
    val safeActions: List<String> = emptyList(),
    val ownerRole: String = "",
    val branchId: String = "",
    val warehouseId: String = "",
    val warning: String = "",
    val safeMessage: String = ""
)
