/*
 * Maps a lazy-list index to the content type of the element at that position in the list.
 */
package kz.torvelia.core.presentation

/** Resolves the lazy-list content type of the item at a given index. */
internal class ForwarderDeliveryItemTypeLookup(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
