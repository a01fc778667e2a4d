/*
 * Serializable record holding a customer id, a warehouse id and a nullable outlet id.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class B2bInviteCommand(
    val customerId: String,
    val outletId: String?,
    val warehouseId: String,
)
