/*
 * Serializable payload giving a target status, with revision, idempotency key and an optional
 * reason that defaults to empty.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class PurchaseOrderTransitionRequest(
    val idempotencyKey: String,
    val status: String,
    val revision: Int,
    val reason: String = ""
)
