/*
 * Orders product DTOs by name through compareValues, so null names sort first.
 */
package kz.torvelia.core.main_utils.organization

import kz.torvelia.core.operations.OperationProductDto

private class ProductNameComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        // Elements of any other type throw ClassCastException here.
        val left = a as OperationProductDto
        val right = b as OperationProductDto
        return compareValues(left.name, right.name)
    }
}
