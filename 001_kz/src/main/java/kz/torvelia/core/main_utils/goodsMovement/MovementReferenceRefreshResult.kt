/*
 * Holds the separate success-or-failure outcomes of four reference-data refreshes, so each can be
 * inspected on its own.
 */
package kz.torvelia.core.main_utils.goodsMovement

internal data class MovementReferenceRefreshResult(
    val products: Result<*>,
    val warehouses: Result<*>,
    val balances: Result<*>,
    val counterparties: Result<*>,
)
