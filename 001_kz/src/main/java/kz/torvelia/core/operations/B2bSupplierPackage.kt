/*
 * Serializable packaging option of a supplier product: its id and the label shown in pickers.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class B2bSupplierPackage(
    val id: String,
    val label: String
)
