/*
 * Composes the sales pagination footer as a lazy list item, passing page position and navigation
 * callbacks straight through.
 */
package kz.torvelia.core.presentation

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class PaginationFooterItem(
    private val safePage: Int,
    private val totalPages: Int,
    private val filtered: List<RetailSale>,
    private val onPrevious: () -> Unit,
    private val onNext: () -> Unit
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        // totalItems is taken from the size of the filtered list given here.
        SalesPaginationFooter(
            safePage = safePage,
            totalPages = totalPages,
            totalItems = filtered.size,
            onPrevious = onPrevious,
            onNext = onNext
        )
    }
}
