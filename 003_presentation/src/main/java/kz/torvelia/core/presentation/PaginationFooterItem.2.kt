/*
 * Renders the sales pagination footer inside a lazy list, with callbacks that move the shared page
 * index one step within bounds.
 */
package kz.torvelia.core.presentation

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class PaginationFooterItem(
    private val safePage: Int,
    private val totalPages: Int,
    private val filtered: List<RetailSale>,
    private val page: MutableState<Int>
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope
    ) {
        // Clamped at zero, so from page 0 the previous callback leaves the page on 0.
        val onPrevious = remember(safePage) { { page.value = (safePage - 1).coerceAtLeast(0) } }
        // Also keyed on totalPages because the upper clamp depends on it; with 3 pages, next from
        // page 2 stays on 2.
        val onNext = remember(safePage, totalPages) {
            { page.value = (safePage + 1).coerceAtMost(totalPages - 1) }
        }
        SalesPaginationFooter(
            safePage = safePage,
            totalPages = totalPages,
            totalItems = filtered.size,
            onPrevious = onPrevious,
            onNext = onNext
        )
    }
}
