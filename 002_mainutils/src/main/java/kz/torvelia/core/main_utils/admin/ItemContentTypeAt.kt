/*
 * Turns a per-item content-type function into an index lookup by reading the item at that position
 * first.
 */
package kz.torvelia.core.main_utils.admin

/** Resolves the content type of the item at a given list position. */
internal class ItemContentTypeAt(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
