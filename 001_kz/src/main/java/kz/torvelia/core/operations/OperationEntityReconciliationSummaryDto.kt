/*
 * Carries one entity type's reconciliation tallies as a serializable value, where every count
 * starts at zero, severity at info, and the last check time stays null until set.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * With kotlinx.serialization, fields absent from the input decode to these defaults, and by
 * default properties equal to their defaults are left out when encoding.
 */
@Serializable
data class OperationEntityReconciliationSummaryDto(
    val entityType: String,
    val displayName: String,
    val optioCount: Int = 0,
    val externalCount: Int = 0,
    val matched: Int = 0,
    val missingInOptio: Int = 0,
    val missingInExternal: Int = 0,
    val duplicates: Int = 0,
    val mismatched: Int = 0,
    val rejected: Int = 0,
    val pending: Int = 0,
    val stale: Int = 0,
    val ignored: Int = 0,
    val critical: Int = 0,
    val severity: String = "info",
    val lastCheckedAt: Long? = null,
    val warnings: List<String> = emptyList(),
)
