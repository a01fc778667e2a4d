/*
 * Models a thermal receipt as an ordered list of printable rows.
 */
package kz.torvelia.core.presentation

data class ThermalReceipt(
    val rows: List<ThermalReceiptRow>,
)
