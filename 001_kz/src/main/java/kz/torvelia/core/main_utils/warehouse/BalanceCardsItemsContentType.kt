/*
 * Supplies a null content type for every list item, whatever it is.
 */
package kz.torvelia.core.main_utils.warehouse

object BalanceCardsItemsContentType : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
