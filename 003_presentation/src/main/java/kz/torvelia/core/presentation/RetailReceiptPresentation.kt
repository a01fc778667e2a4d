/*
 * Receipt numbers are formatted for display with a "№" prefix, a dash when the number is blank and
 * a shortened suffix for long identifiers.
 */
package kz.torvelia.core.presentation

import java.util.Locale

private const val COMPACT_RECEIPT_SUFFIX_LENGTH = 8

fun retailReceiptDisplayNumber(receiptNumber: String): String {
    val normalized = receiptNumber.trim()
    if (normalized.isBlank()) return "№ —"
    // Short numbers are shown as they are; longer identifiers are shortened
    // to their last letters and digits.
    if (normalized.length <= 24) return "№ $normalized"

    // A 30-character identifier keeps its last eight letters or digits in upper case; if it has
    // none, its last eight characters are used.
    val suffix = normalized.filter { it.isLetterOrDigit() }
        .takeLast(COMPACT_RECEIPT_SUFFIX_LENGTH)
        .uppercase(Locale.ROOT)
        .ifBlank { normalized.takeLast(COMPACT_RECEIPT_SUFFIX_LENGTH).uppercase(Locale.ROOT) }
    return "№ …$suffix"
}
