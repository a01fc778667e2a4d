/*
 * Serializable grouping of four separate TradeOption lists: products, checklist, promos and tasks.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class TradeVisitConfiguration(
    val products: List<TradeOption>,
    val checklist: List<TradeOption>,
    val promos: List<TradeOption>,
    val tasks: List<TradeOption>,
)
