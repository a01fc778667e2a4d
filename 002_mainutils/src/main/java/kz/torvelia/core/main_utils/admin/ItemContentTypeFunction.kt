/*
 * Maps an index to its item's content type, which may be null.
 */
package kz.torvelia.core.main_utils.admin

class ItemContentTypeFunction(private val contentType: (Any) -> Any?, private val itemsValue: List<Any>) : (Int) -> Any? {

    override fun invoke(index: Int): Any? = contentType(itemsValue[index])
}
