/*
 * Pairs an error category with user-facing text and a retry flag.
 */
package kz.torvelia.core.operations

data class OfflineSyncErrorCopy(
    val retryable: Boolean,
    val userMessage: String,
    val actionHint: String,
    val category: OfflineSyncErrorCategory,
)
