/*
 * Serializable result pairing a status string with an optional warehouse that defaults to absent.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class OperationWarehouseResolutionDto(
    val status: String,
    val warehouse: OperationWarehouseDto? = null
)
