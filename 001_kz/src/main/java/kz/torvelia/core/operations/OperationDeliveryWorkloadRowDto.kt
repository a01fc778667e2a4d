/*
 * Holds one courier's delivery counts, workload status and assigned delivery ids, with only the
 * courier id and name required.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * When decoding with kotlinx.serialization, any field missing from the input takes its default:
 * zero counts, "READY" status and an empty id list.
 */
@Serializable
data class OperationDeliveryWorkloadRowDto(
    val courierUserId: String,
    val courierName: String,
    val assignedDeliveryCount: Int = 0,
    val openDeliveryCount: Int = 0,
    val deliveredCount: Int = 0,
    val cancelledCount: Int = 0,
    val workloadStatus: String = "READY",
    val assignedDeliveryIds: List<String> = emptyList(),
)
