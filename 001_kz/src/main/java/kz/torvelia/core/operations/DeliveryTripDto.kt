package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization generates a serializer that maps each constructor property to a key of the
 * same name. No property has a default, so with default Json settings every key must be present in
 * the input, even the nullable ones, which may hold null.
 */
@Serializable
data class DeliveryTripDto(
    val id: String,
    val number: String,
    val branchId: String,
    val warehouseId: String,
    val warehouseName: String,
    val date: String,
    val status: String,
    val revision: Int,
    val plannedStartMs: Long,
    val plannedEndMs: Long,
    val loadedAtMs: Long?,
    val startedAtMs: Long?,
    val reconciledAtMs: Long?,
    val closedAtMs: Long?,
    val vehicleId: String?,
    val vehicleLabel: String?,
    val forwarderId: String?,
    val forwarderName: String?,
    val driverId: String?,
    val shipments: List<DeliveryTripShipmentDto>,
    val orderAmountTenge: Long,
    val money: DeliveryTripMoneyDto,
    val history: List<DeliveryTripEventDto>,
)
