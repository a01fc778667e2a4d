/*
 * Bundles delivery trips with vehicles, available shipments, warehouse, forwarder and driver
 * options, and a dispatch flag into one serializable value.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Only trips is required when decoding; any other missing field takes its default, so canDispatch
 * stays false unless it is sent.
 */
@Serializable
data class DeliveryTripWorkspaceDto(
    val trips: List<DeliveryTripDto>,
    val vehicles: List<DeliveryVehicleDto> = emptyList(),
    val availableShipments: List<DeliveryTripShipmentDto> = emptyList(),
    val warehouses: List<DeliveryDispatchOptionDto> = emptyList(),
    val forwarders: List<DeliveryDispatchOptionDto> = emptyList(),
    val drivers: List<DeliveryDispatchOptionDto> = emptyList(),
    val canDispatch: Boolean = false,
)
