/*
 * Turns a per-item key function into one that looks items up by index.
 */
package kz.torvelia.core.main_utils.goodsMovement.layouts

private fun <T> ItemKeyByIndex(key: (T) -> Any?, items: List<T>): (Int) -> Any? = {
    key(items[it])
}
