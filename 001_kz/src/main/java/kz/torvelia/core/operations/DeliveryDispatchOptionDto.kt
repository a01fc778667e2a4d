package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/** API-ответ: вариант доставщика и его филиал. */
@Serializable
data class DeliveryDispatchOptionDto(
    val id: String,
    val name: String,
    val branchId: String,
    val branchName: String = "",
)
