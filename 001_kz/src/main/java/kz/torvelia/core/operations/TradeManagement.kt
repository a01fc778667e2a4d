/*
 * Bundles one branch's data between the from and to strings: option lists, matrices and visit
 * summaries.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding with kotlinx.serialization fails when any field is missing.
 */
@Serializable
data class TradeManagement(
    val branchId: String,
    val from: String,
    val to: String,
    val branches: List<TradeOption>,
    val outlets: List<TradeOption>,
    val products: List<TradeOption>,
    val matrices: List<TradeMatrix>,
    val visits: List<TradeVisitSummary>
)
