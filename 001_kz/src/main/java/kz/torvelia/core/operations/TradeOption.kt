/*
 * Serializable trade option record where only id and name are required, and done defaults to
 * false.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class TradeOption(
    val id: String,
    val name: String,
    val sku: String? = null,
    val category: String? = null,
    val done: Boolean = false,
)
