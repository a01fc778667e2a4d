/*
 * Pairs a production batch request with its OfflineSyncOwner in one serializable record.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class PendingProduction(
    val owner: OfflineSyncOwner,
    val request: OperationCreateProductionBatchRequest,
)
