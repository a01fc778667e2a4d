/*
 * Turns a per-item key function into a per-index one by looking up the item in the list.
 */
package kz.torvelia.core.main_utils.goodsMovement

private class ItemsKeyAdapter(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        val item = items[index]
        return key(item)
    }
}
