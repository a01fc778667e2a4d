/*
 * Groups supplier invitations and supplier accounts into one serializable value.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class B2bSupplierAccess(
    val invitations: List<B2bSupplierInvitation>,
    val accounts: List<B2bSupplierAccount>,
)
