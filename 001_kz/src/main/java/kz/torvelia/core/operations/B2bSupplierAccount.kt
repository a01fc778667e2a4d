/*
 * Serializable supplier account naming its customer, outlet and warehouse, plus a revoked flag.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class B2bSupplierAccount(
    val id: String,
    val customerName: String,
    val outletName: String,
    val warehouseName: String,
    val revoked: Boolean,
)
