/*
 * Renders the suppliers header inside a lazy list, showing a supplier count and letting the user
 * start creating a supplier.
 */
package kz.torvelia.core.presentation

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import kz.torvelia.core.operations.OperationCounterpartyDto

internal class RetailPartnersSuppliersHeaderItem(
    private val canManageSuppliers: Boolean,
    private val suppliersState: MutableState<List<OperationCounterpartyDto>>,
    private val isCreatingState: MutableState<Boolean>,
) {
    /**
     * Delegating to the MutableState means reads take the current value during composition and
     * writes go back to the owner's state. The count shown is the size of whatever list sits in
     * suppliersState.
     */
    private var suppliers by suppliersState
    private var isCreating by isCreatingState

    @Composable
    operator fun invoke(item: LazyItemScope) {
        // The add click only sets isCreating to true, and the owner reacts to that change.
        RetailSuppliersHeader(
            filteredSuppliers = suppliers.size,
            canManageSuppliers = canManageSuppliers,
            onAddClick = { isCreating = true },
        )
    }
}
