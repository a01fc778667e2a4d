/*
 * Turns a per-document content-type function into an index lookup over items; a null result passes
 * through unchanged.
 */
package kz.torvelia.core.main_utils.goodsMovement

import kz.torvelia.core.main_utils.goodsMovement.models.MovementDocument

internal class MovementDocumentsTableContentTypeMapper(
    private val contentType: (MovementDocument) -> Any?,
    private val items: List<MovementDocument>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
