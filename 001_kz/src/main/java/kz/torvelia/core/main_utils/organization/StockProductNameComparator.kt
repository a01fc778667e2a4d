/*
 * Orders stock-balance DTOs by product name through compareValues, so a null product name sorts
 * first.
 */
package kz.torvelia.core.main_utils.organization

import kz.torvelia.core.operations.OperationStockBalanceDto

private class StockProductNameComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        // Elements of any other type throw ClassCastException here.
        val left = a as OperationStockBalanceDto
        val right = b as OperationStockBalanceDto
        return compareValues(left.productName, right.productName)
    }
}
