/*
 * Holds a possibly null draft snapshot with an optional migration source key and failure.
 */
package kz.torvelia.core.presentation

data class RetailSaleDraftLoadResult(
    val snapshot: RetailSaleDraftSnapshot?,
    val migratedFromContextKey: String? = null,
    val error: Throwable? = null
)
