/*
 * Orders branch billing-account DTOs by branch name through compareValues, so a null branch name
 * sorts first.
 */
package kz.torvelia.core.main_utils.organization

import kz.torvelia.core.operations.OperationBranchBillingAccountDto

private class BillingAccountBranchNameComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        // Elements of any other type throw ClassCastException here.
        val left = a as OperationBranchBillingAccountDto
        val right = b as OperationBranchBillingAccountDto
        return compareValues(left.branchName, right.branchName)
    }
}
