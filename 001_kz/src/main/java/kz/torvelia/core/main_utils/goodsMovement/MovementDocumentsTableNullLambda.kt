/*
 * Singleton function that accepts any item and always returns null.
 */
package kz.torvelia.core.main_utils.goodsMovement

// Default content type for the table list items: none.
object MovementDocumentsTableNullLambda : Function1<Any, Nothing?> {
    override fun invoke(item: Any): Nothing? = null
}
