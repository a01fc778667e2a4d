/*
 * Carries the canonical code to send, whether it is durable, and an optional baseline pending
 * code.
 */
package kz.torvelia.core.i18n

data class ProfileLanguageSyncQueueDecision(
    val code: String,
    val durable: Boolean,
    val baselinePendingCode: String? = null,
)
