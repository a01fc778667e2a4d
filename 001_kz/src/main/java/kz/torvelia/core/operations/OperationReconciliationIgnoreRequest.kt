/*
 * Serializable data carrying an idempotency key and reason, plus optional actor, ignoredUntil and
 * comment.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be left out of decoded input and take their defaults.
 */
@Serializable
data class OperationReconciliationIgnoreRequest(
    val idempotencyKey: String,
    val reason: String,
    val actor: String = "",
    val ignoredUntil: Long? = null,
    val comment: String = "",
)
