/*
 * Serializable record that carries only a string identifier and no other fields.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class B2bSupplierMutation(
    val id: String,
)
