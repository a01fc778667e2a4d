package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/** Полные структурированные ответы Trade-визита. */
@Serializable
data class TradeVisitAnswers(
    val products: Map<String, TradeProductObservation>,
    val checklist: Map<String, Boolean>,
    val promos: Map<String, Boolean>,
    val tasks: Map<String, Boolean>,
    val competitors: List<TradeCompetitorObservation>,
    val notes: String,
)
