/*
 * Orders counterparties by name with compareValues, which places a null name before any non-null
 * one.
 */
package kz.torvelia.core.main_utils.visits

import kz.torvelia.core.operations.OperationCounterpartyDto
import kotlin.comparisons.compareValues

private class CounterpartyNameComparator : Comparator<OperationCounterpartyDto> {
    override fun compare(a: OperationCounterpartyDto, b: OperationCounterpartyDto): Int =
        compareValues(a.name, b.name)
}
