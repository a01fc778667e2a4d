/*
 * Serializable record pairing a list of TradeOption entries with checklist strings; outletId and
 * category may be null.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class TradeMatrix(
    val id: String,
    val title: String,
    val outletId: String?,
    val category: String?,
    val products: List<TradeOption>,
    val checklist: List<String>
)
