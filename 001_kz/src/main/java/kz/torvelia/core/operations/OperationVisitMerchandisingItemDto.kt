/*
 * Serializable record of one merchandising check made during a visit.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Every field except title has a default, so decoding accepts input that omits them.
 */
@Serializable
data class OperationVisitMerchandisingItemDto(
    val title: String,
    val productName: String = "",
    val photoUrl: String = "",
    val priceTagPresent: Boolean = false,
    val productAvailable: Boolean = false,
    val comment: String = "",
)
