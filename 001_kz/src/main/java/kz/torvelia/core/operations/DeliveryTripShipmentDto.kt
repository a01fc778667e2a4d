/*
 * Describes one delivery-trip shipment (its order, outlet, stop sequence, status, failure details,
 * completion time and lines) as a serializable value.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * No property has a default, so with default Json settings every field, including the nullable
 * ones, must appear in decoded input.
 */
@Serializable
data class DeliveryTripShipmentDto(
    val id: String,
    val orderId: String,
    val orderNumber: String,
    val warehouseId: String,
    val outletName: String,
    val sequence: Int,
    val status: String,
    val assignedForwarderNames: List<String>,
    val failureCode: String?,
    val failureReason: String?,
    val completedAtMs: Long?,
    val lines: List<DeliveryTripLineDto>,
)
