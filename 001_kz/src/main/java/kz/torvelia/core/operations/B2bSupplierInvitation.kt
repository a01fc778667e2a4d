/*
 * Serializable invitation record linking a customer, outlet and warehouse, with an expiry value
 * and a status that defaults to PENDING.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class B2bSupplierInvitation(
    val id: String,
    val customerId: String,
    val outletId: String,
    val warehouseId: String,
    val expiresAt: Long,
    val status: String = "PENDING",
)
