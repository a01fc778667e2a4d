/*
 * Outcome of one receipt print attempt.
 */
package kz.torvelia.core.presentation

enum class PrintResult {
    SENT_TO_DEVICE,
    // The data went out but the printer could not confirm it, so the receipt may or may not be printed.
    UNCERTAIN,
    UNAVAILABLE,
    INVALID_RECEIPT,
    SKIPPED,
}
