/*
 * Serializable record of one promotion's execution, with its status, photo link, comment and time.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Only promotionTitle must be present when decoding, and any absent field takes its default.
 */
@Serializable
data class OperationVisitPromoExecutionDto(
    val promotionId: String = "",
    val promotionTitle: String,
    val status: String = "PLANNED",
    val photoUrl: String = "",
    val comment: String = "",
    val executedAt: Long = 0L
)
