/*
 * Adapts a per-item content type function to take a list index instead.
 */
package kz.torvelia.core.main_utils.goodsMovement.layouts

private fun <T> ItemTypeByIndex(contentType: (T) -> Any?, items: List<T>): (Int) -> Any? = {
    contentType(items[it])
}
