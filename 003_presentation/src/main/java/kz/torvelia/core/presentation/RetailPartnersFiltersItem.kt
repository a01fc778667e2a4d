/*
 * Shows the supplier status and contact filters with a reset action inside a lazy list item,
 * writing each filter edit straight back into state held by the owner.
 */
package kz.torvelia.core.presentation

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

/**
 * hasActiveFilters and resetFilters are fixed when the item is built, unlike the two filter
 * values, which are read from state on every composition.
 */
internal class RetailPartnersFiltersItem(
    private val hasActiveFilters: Boolean,
    private val resetFilters: () -> Unit,
    private val statusFilterState: MutableState<String>,
    private val contactFilterState: MutableState<String>,
) {
    /**
     * Both filters delegate to MutableState, so each change callback writes into the owner's state
     * and recomposes everything that reads it.
     */
    private var statusFilter by statusFilterState
    private var contactFilter by contactFilterState

    @Composable
    operator fun invoke(item: LazyItemScope) {
                RetailSupplierFilters(
                    statusFilter = statusFilter,
                    onStatusFilterChange = { statusFilter = it },
                    contactFilter = contactFilter,
                    onContactFilterChange = { contactFilter = it },
                    hasActiveFilters = hasActiveFilters,
                    onResetFilters = resetFilters,
                )
    }
}
