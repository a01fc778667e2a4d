/*
 * Adds exactly one lazy-list item with a full-width, 18dp-padded loading message for stocks,
 * localized through retailUiText.
 */
package kz.torvelia.core.presentation

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kz.torvelia.core.i18n.OptioLanguage

internal fun LazyListScope.RetailStocksLoading(
    language: OptioLanguage,
) {
    item {
        RetailLoadingState(
            text = retailUiText(RetailUiText.LoadingStocks, language),
            modifier = Modifier
                .fillMaxWidth()
                .padding(18.dp),
        )
    }
}
