/*
 * Holds one trade visit's report: product observations, yes/no maps, competitor observations and
 * free-text notes, keyed by visit and idempotency key.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization encodes every field, so the nested observation types must be serializable
 * too.
 */
@Serializable
data class TradeVisitReportRequest(
    val visitId: String,
    val idempotencyKey: String,
    val products: Map<String, TradeProductObservation>,
    val checklist: Map<String, Boolean>,
    val promos: Map<String, Boolean>,
    val tasks: Map<String, Boolean>,
    val competitors: List<TradeCompetitorObservation>,
    val notes: String,
)
