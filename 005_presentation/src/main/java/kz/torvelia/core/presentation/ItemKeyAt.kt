/*
 * Turns a per-item key function into an index lookup; indices outside items throw.
 */
package kz.torvelia.core.presentation

internal class ItemKeyAt(
    val key: (Any) -> Any?,
    val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = key(items[index])
}
