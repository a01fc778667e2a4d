/*
 * Draws one entry of a lazy document list as a business card. It fetches the document at the
 * index, works out whether it is selected, and hands selection changes and open requests to the
 * given callbacks.
 */
package kz.torvelia.core.main_utils.goodsMovement

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import kz.torvelia.core.main_utils.goodsMovement.models.MovementDocument
import kz.torvelia.core.main_utils.table.PersonalTableViewState

internal class MovementDocumentsCardsItemContent(
    private val items: List<MovementDocument>,
    private val tableView: PersonalTableViewState,
    private val selectedDocuments: List<MovementDocument>,
    private val onToggleDocument: (MovementDocument, Boolean) -> Unit,
    private val onOpenDocument: (MovementDocument) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val doc = items[index]
        // Matching is by id, not equality, and scans the whole selection list for every item.
        val selected = selectedDocuments.any { it.id == doc.id }
        // Keyed on the callback and document, so the card gets the same toggle object across
        // recompositions until either changes.
        val onSelectedChange = remember(onToggleDocument, doc) {
            MovementDocumentToggleCallback(onToggleDocument, doc)
        }
        MovementDocumentBusinessCard(
            doc = doc,
            view = tableView,
            selected = selected,
            onSelectedChange = onSelectedChange,
            onOpen = onOpenDocument
        )
    }
}
