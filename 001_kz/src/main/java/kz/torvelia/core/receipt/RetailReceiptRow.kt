/*
 * Display row of a receipt: a label, an optional value and formatting flags, defaulting to plain
 * BODY text.
 */
package kz.torvelia.core.receipt

data class RetailReceiptRow(
    val label: String,
    val value: String? = null,
    val bold: Boolean = false,
    val centered: Boolean = false,
    val size: RetailReceiptTextSize = RetailReceiptTextSize.BODY,
    val ruleAbove: Boolean = false,
)
