/*
 * Counts a route day's operations by sync state, with the last successful sync time and a status
 * string.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding fills absent keys with zero counts, a null timestamp and
 * "sent".
 */
@Serializable
data class OperationRouteDaySyncSummaryDto(
    val pendingOperations: Int = 0,
    val syncingOperations: Int = 0,
    val sentOperations: Int = 0,
    val failedOperations: Int = 0,
    val blockedOperations: Int = 0,
    val conflictOperations: Int = 0,
    val lastSuccessfulSyncAt: Long? = null,
    val status: String = "sent",
)
