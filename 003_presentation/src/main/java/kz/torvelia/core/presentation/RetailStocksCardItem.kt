/*
 * Wraps the stock filter controls in a flat card with 12dp rounded corners and the retail
 * container colour, for use as one lazy-list item. All five arguments pass through unchanged, so
 * the inner controls read and write the caller's own state objects.
 */
package kz.torvelia.core.presentation

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import kz.torvelia.core.i18n.OptioLanguage

@Composable
internal fun LazyItemScope.RetailStocksCard(
    language: OptioLanguage,
    stockSearch: MutableState<String>,
    stockLowOnly: MutableState<Boolean>,
    stockFilterPanelOpen: MutableState<Boolean>,
    stockStatusFilter: MutableState<String>,
) {
    Card(
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = retailCardContainer()),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
    ) {
        // Called as a ColumnScope extension, because the Card content lambda runs in a
        // ColumnScope.
        RetailStocksCardContent(
            language = language,
            stockSearch = stockSearch,
            stockLowOnly = stockLowOnly,
            stockFilterPanelOpen = stockFilterPanelOpen,
            stockStatusFilter = stockStatusFilter,
        )
    }
}
