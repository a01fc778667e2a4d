/*
 * Serializable record mapping an alias string to a warehouse, referenced by its id string.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class ErpWebhookAlias(
    val alias: String,
    val warehouseId: String
)
