/*
 * A stateless lambda object that ignores its argument and always yields null.
 */
package kz.torvelia.core.presentation

// Default content type for employee list items: none.
data object RetailEmployeeNoKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
