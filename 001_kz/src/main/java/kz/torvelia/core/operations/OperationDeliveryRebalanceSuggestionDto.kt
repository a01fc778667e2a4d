/*
 * Serializable record proposing that one delivery move to a target courier, with the source
 * courier optional.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Missing source-courier fields decode as null, and a missing priority becomes NORMAL.
 */
@Serializable
data class OperationDeliveryRebalanceSuggestionDto(
    val deliveryId: String,
    val fromCourierUserId: String? = null,
    val fromCourierName: String? = null,
    val toCourierUserId: String,
    val toCourierName: String,
    val reason: String,
    val priority: String = "NORMAL",
)
