/*
 * Orders counterparties (outlets) by name with compareValues, so a null name sorts before any
 * non-null name.
 */
package kz.torvelia.core.main_utils.access

import kz.torvelia.core.operations.OperationCounterpartyDto

class OperationCounterpartyNameComparator : Comparator<OperationCounterpartyDto> {
    override fun compare(a: OperationCounterpartyDto, b: OperationCounterpartyDto): Int {
        return compareValues(a.name, b.name)
    }
}
