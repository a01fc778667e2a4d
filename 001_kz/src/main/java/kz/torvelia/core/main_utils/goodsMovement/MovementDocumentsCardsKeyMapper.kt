/*
 * Turns a per-document key function into an index lookup; an index outside items throws
 * IndexOutOfBoundsException.
 */
package kz.torvelia.core.main_utils.goodsMovement

import kz.torvelia.core.main_utils.goodsMovement.models.MovementDocument

internal class MovementDocumentsCardsKeyMapper(
    private val key: (MovementDocument) -> Any,
    private val items: List<MovementDocument>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
