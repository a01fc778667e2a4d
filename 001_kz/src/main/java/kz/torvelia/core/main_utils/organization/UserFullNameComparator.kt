/*
 * Orders user DTOs by full name through compareValues, so null names sort first.
 */
package kz.torvelia.core.main_utils.organization

import kz.torvelia.core.operations.OperationUserDto

private class UserFullNameComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        // Elements of any other type throw ClassCastException here.
        val left = a as OperationUserDto
        val right = b as OperationUserDto
        return compareValues(left.fullName, right.fullName)
    }
}
