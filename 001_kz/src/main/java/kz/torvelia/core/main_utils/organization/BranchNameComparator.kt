/*
 * Orders branch DTOs by name through compareValues, so null names sort first.
 */
package kz.torvelia.core.main_utils.organization

import kz.torvelia.core.operations.OperationBranchDto

private class BranchNameComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        // Elements of any other type throw ClassCastException here.
        val left = a as OperationBranchDto
        val right = b as OperationBranchDto
        return compareValues(left.name, right.name)
    }
}
