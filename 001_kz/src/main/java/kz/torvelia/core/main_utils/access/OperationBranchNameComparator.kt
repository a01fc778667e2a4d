/*
 * Orders branches by name with compareValues, so a null name sorts before any non-null name.
 */
package kz.torvelia.core.main_utils.access

import kz.torvelia.core.operations.OperationBranchDto

class OperationBranchNameComparator : Comparator<OperationBranchDto> {
    override fun compare(a: OperationBranchDto, b: OperationBranchDto): Int {
        return compareValues(a.name, b.name)
    }
}
