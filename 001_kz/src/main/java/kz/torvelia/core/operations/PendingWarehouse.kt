/*
 * Pairs a warehouse upsert request with its OfflineSyncOwner in one serializable record.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Records without a cancelling field decode as false, because kotlinx.serialization falls back to
 * the declared default.
 */
@Serializable
data class PendingWarehouse(
    val owner: OfflineSyncOwner,
    val request: OperationUpsertWarehouseRequest,
    val cancelling: Boolean = false,
)
