/*
 * kotlinx-serializable payload of idempotency key, revision, action and reason; a missing reason
 * decodes to its default.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class TransitionDeliveryTripRequest(
    val idempotencyKey: String,
    val revision: Int,
    val action: String,
    val reason: String = "",
)
