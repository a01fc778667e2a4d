/*
 * Renders the empty-state block as a lazy list item, routing its optional action to the screen
 * callback.
 */
package kz.torvelia.core.presentation

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class EmptyStateItem(
    private val emptyState: RetailReceiptsEmptyState?,
    private val onEmptyStateAction: (RetailReceiptsEmptyAction) -> Unit
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        // Fails with IllegalStateException if no empty state was given.
        val state = checkNotNull(emptyState)
        // A null action gives a null click handler; otherwise the handler is remembered per
        // callback and action, so recomposition reuses it.
        RetailEmptyState(
            title = state.title,
            subtitle = state.subtitle,
            actionLabel = state.actionLabel,
            onActionClick = state.action
                ?.let { action -> remember(onEmptyStateAction, action) { { onEmptyStateAction(action) } } },
            modifier = Modifier.fillMaxWidth().padding(12.dp)
        )
    }
}
