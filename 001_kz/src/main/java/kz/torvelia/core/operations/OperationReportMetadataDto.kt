/*
 * Holds an operations report's metadata as a kotlinx-serializable value; every property has a
 * default, so decoding fills in fields missing from the input.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Nothing here keeps isStale consistent with freshnessStatus, or rowCount consistent with any
 * rows; lastSuccessfulSyncAt is nullable, unlike generatedAt, so null differs from a zero
 * timestamp.
 */
@Serializable
data class OperationReportMetadataDto(
    val generatedAt: Long = 0L,
    val source: String = "backend.finance.debtors",
    val periodFrom: String = "",
    val periodTo: String = "",
    val lastSuccessfulSyncAt: Long? = null,
    val freshnessStatus: String = "unknown",
    val isStale: Boolean = false,
    val scopeType: String = "organization",
    val branchId: String = "",
    val warehouseId: String = "",
    val rowCount: Int = 0,
    val issues: List<String> = emptyList(),
    val nextActions: List<String> = emptyList()
)
