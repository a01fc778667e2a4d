/*
 * Composes the sales pagination footer as a lazy list item, passing page position and navigation
 * callbacks straight through, or building them from a shared page index.
 */
package kz.torvelia.core.presentation

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class PaginationFooterItem(
    private val safePage: Int,
    private val totalPages: Int,
    private val filtered: List<RetailSale>,
    private val onPrevious: () -> Unit,
    private val onNext: () -> Unit
) : @Composable (LazyItemScope) -> Unit {
    /**
     * Moves the shared page index one step within bounds. Clamped at zero, so from page 0 the
     * previous callback leaves the page on 0; with 3 pages, next from page 2 stays on 2.
     */
    constructor(
        safePage: Int,
        totalPages: Int,
        filtered: List<RetailSale>,
        page: MutableState<Int>,
    ) : this(
        safePage = safePage,
        totalPages = totalPages,
        filtered = filtered,
        onPrevious = { page.value = (safePage - 1).coerceAtLeast(0) },
        onNext = { page.value = (safePage + 1).coerceAtMost(totalPages - 1) },
    )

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
