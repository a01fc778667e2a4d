/*
 * Holds nullable movement filter fields, each defaulting to null when omitted.
 */
package kz.torvelia.core.main_utils.goodsMovement.models

data class MovementFilterData(
    val workZone: String? = null,
    val manager: String? = null,
    val client: String? = null,
    val orderTime: String? = null,
    val status: String? = null
)
