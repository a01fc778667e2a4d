/*
 * Maps an index to its item's key; out-of-range indices throw.
 */
package kz.torvelia.core.main_utils.admin

class ItemKeyFunction(private val key: (Any) -> Any, private val itemsValue: List<Any>) : (Int) -> Any {

    override fun invoke(index: Int): Any = key(itemsValue[index])
}
