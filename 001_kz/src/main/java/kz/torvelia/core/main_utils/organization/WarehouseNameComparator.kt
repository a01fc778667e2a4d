/*
 * Orders warehouse DTOs by name through compareValues, so null names sort first.
 */
package kz.torvelia.core.main_utils.organization

import kz.torvelia.core.operations.OperationWarehouseDto

private class WarehouseNameComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        // Elements of any other type throw ClassCastException here.
        val left = a as OperationWarehouseDto
        val right = b as OperationWarehouseDto
        return compareValues(left.name, right.name)
    }
}
