/*
 * Serializable request for a supplier invitation: the customer, its outlet and the warehouse that
 * serves it, each by id.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class B2bSupplierInvitationRequest(
    val customerId: String,
    val outletId: String,
    val warehouseId: String
)
