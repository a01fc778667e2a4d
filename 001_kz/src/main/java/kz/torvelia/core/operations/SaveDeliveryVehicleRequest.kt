package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * With kotlinx.serialization, only idempotencyKey, branchId, name and plateNumber must appear when
 * decoding; every other field may be omitted and takes its default, such as active and available
 * becoming true.
 */
@Serializable
data class SaveDeliveryVehicleRequest(
    val idempotencyKey: String,
    val id: String? = null,
    val revision: Int? = null,
    val branchId: String,
    val name: String,
    val plateNumber: String,
    val makeModel: String = "",
    val vehicleType: String = "",
    val capacityKg: Double? = null,
    val capacityM3: Double? = null,
    val responsibleUserId: String? = null,
    val active: Boolean = true,
    val available: Boolean = true
)
