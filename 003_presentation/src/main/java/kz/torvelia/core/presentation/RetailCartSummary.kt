/*
 * Summarizes a cart as its line count plus quantities grouped by unit.
 */
package kz.torvelia.core.presentation

data class RetailCartSummary(
    val lineCount: Int,
    val quantitiesByUnit: List<RetailCartQuantityGroup>,
)
