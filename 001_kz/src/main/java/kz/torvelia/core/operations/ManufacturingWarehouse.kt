/*
 * Pairs a warehouse id with its name, serializable through kotlinx.serialization.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class ManufacturingWarehouse(val id: String, val name: String)
