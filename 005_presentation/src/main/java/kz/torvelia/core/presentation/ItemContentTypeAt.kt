/*
 * Turns a per-item content-type function into an index lookup; indices outside items throw.
 */
package kz.torvelia.core.presentation

internal class ItemContentTypeAt(
    val contentType: (Any) -> Any?,
    val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
