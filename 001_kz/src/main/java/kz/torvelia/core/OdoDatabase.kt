/*
 * Serializable holder that keeps stored orders in two lists, active and archived, and both lists
 * are empty by default.
 */
package kz.torvelia.core

import kotlinx.serialization.Serializable
import kz.torvelia.core.utils.model.LocalOrder

@Serializable
data class OdoDatabase(
    val activeOrders: List<LocalOrder> = emptyList(),
    val archivedOrders: List<LocalOrder> = emptyList()
)
