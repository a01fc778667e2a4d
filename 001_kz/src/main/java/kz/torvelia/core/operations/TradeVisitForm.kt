/*
 * Serializable snapshot of one visit's outlet, submit flag, four option lists and optional
 * evidence.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Input without a report field decodes with report set to null.
 */
@Serializable
data class TradeVisitForm(
    val visitId: String,
    val outlet: String,
    val canSubmit: Boolean,
    val products: List<TradeOption>,
    val checklist: List<TradeOption>,
    val promos: List<TradeOption>,
    val tasks: List<TradeOption>,
    val report: TradeVisitEvidence? = null,
)
