/*
 * Shows the supplier search field in a lazy list item, two-way bound to a search string held by
 * the owner.
 */
package kz.torvelia.core.presentation

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

internal class RetailPartnersSearchItem(
    private val searchState: MutableState<String>,
) {
    /**
     * Reads give the current text, and each edit writes the new text back into searchState.
     */
    private var search by searchState

    @Composable
    operator fun invoke(item: LazyItemScope) {
                RetailSupplierSearch(
                    value = search,
                    onValueChange = { search = it },
                )
    }
}
