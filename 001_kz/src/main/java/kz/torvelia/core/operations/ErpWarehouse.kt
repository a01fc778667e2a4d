/*
 * Serializable record of a warehouse, holding its id string and name.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class ErpWarehouse(
    val id: String,
    val name: String
)
