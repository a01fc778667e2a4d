/*
 * Comparator for sorting employee route summaries by orderedTenge, for use with sortedWith.
 */
package kz.torvelia.core.main_utils.main

import kz.torvelia.core.operations.OperationEmployeeRouteSummaryDto

// Сортирует маршруты по orderedTenge по убыванию.
class RouteSummaryTengeComparator : Comparator<OperationEmployeeRouteSummaryDto> {
    /**
     * Passing b before a reverses natural order; a null orderedTenge sorts after non-null values.
     */
    override fun compare(a: OperationEmployeeRouteSummaryDto, b: OperationEmployeeRouteSummaryDto): Int =
        compareValues(b.orderedTenge, a.orderedTenge)
}
