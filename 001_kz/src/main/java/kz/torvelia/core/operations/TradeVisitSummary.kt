/*
 * Carries one trade visit's summary as serializable data with optional evidence and task options.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Decoding requires every field except report, which becomes null when absent.
 */
@Serializable
data class TradeVisitSummary(
    val id: String,
    val date: String,
    val outlet: String,
    val employee: String,
    val status: String,
    val report: TradeVisitEvidence? = null,
    val tasks: List<TradeOption>,
)
