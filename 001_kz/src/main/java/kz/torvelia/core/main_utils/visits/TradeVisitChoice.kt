/*
 * Holds one selectable trade visit, tied to its outlet, with display text.
 */
package kz.torvelia.core.main_utils.visits

data class TradeVisitChoice(
    val id: String,
    val outletId: String,
    val label: String,
)
