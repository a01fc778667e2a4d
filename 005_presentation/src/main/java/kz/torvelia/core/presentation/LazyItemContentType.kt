/*
 * Maps a lazy list index to its content type by passing items[index] to contentType.
 */
package kz.torvelia.core.presentation

// Resolves the content type of the lazy list item at the given index.
class LazyItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
