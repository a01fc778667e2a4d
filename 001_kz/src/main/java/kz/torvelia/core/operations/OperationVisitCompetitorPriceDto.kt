/*
 * Serializable record of one competitor product price, with optional photo, capture time and
 * comment.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * When decoding, only the last three fields may be missing; they then take their defaults.
 */
@Serializable
data class OperationVisitCompetitorPriceDto(
    val competitorName: String,
    val productName: String,
    val priceTenge: Long,
    val photoUrl: String = "",
    val capturedAt: Long = 0L,
    val comment: String = ""
)
