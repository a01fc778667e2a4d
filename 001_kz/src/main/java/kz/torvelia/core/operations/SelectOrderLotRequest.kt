/*
 * Serializable request naming one lot and a reason, both required.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class SelectOrderLotRequest(
    val lotId: String,
    val reason: String
)
