/*
 * Describes one receipt line: its text, an optional amount, and emphasis and centering flags,
 * which are both off by default.
 */
package kz.torvelia.core.presentation

data class ThermalReceiptRow(
    val text: String,
    val amount: String? = null,
    val bold: Boolean = false,
    val center: Boolean = false,
)
