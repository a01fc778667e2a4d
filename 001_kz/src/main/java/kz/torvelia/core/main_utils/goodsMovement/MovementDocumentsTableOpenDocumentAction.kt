/*
 * Binds one document to the open callback, giving a no-argument action that opens that document
 * when invoked.
 */
package kz.torvelia.core.main_utils.goodsMovement

import kz.torvelia.core.main_utils.goodsMovement.models.MovementDocument

internal class MovementDocumentsTableOpenDocumentAction(
    private val onOpenDocument: (MovementDocument) -> Unit,
    private val doc: MovementDocument
) : Function0<Unit> {
    override fun invoke() {
        onOpenDocument(doc)
    }
}
