/*
 * Serializable lot record whose expiry may be omitted and whose quantity is kept as a string.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class ManufacturingLot(
    val id: String,
    val number: String,
    val expiry: String? = null,
    val quantity: String,
)
