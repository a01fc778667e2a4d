/*
 * Serializable competitor observation of a trade visit; no screen builds or reads it yet.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
class TradeCompetitorObservation
