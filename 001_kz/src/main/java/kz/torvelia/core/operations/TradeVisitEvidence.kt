/*
 * Serializable record pairing a visit's configuration with its answers, so both travel together.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class TradeVisitEvidence(
    val configuration: TradeVisitConfiguration,
    val answers: TradeVisitAnswers,
)
