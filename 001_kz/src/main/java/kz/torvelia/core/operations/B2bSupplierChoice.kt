/*
 * Serializable supplier choice made of an id and a name, with an optional branchId that defaults
 * to null.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class B2bSupplierChoice(
    val id: String,
    val name: String,
    val branchId: String? = null
)
