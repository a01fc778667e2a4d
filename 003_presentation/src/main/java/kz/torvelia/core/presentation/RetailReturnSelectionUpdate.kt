/*
 * The outcome of changing a return selection: both outcomes carry a selection, and a rejection
 * also carries its reason.
 */
package kz.torvelia.core.presentation

sealed interface RetailReturnSelectionUpdate {
    val selection: RetailReturnSelection

    data class Updated(
        override val selection: RetailReturnSelection,
    ) : RetailReturnSelectionUpdate

    data class Rejected(
        override val selection: RetailReturnSelection,
        val rejection: RetailReturnQuantityRejection,
    ) : RetailReturnSelectionUpdate
}
