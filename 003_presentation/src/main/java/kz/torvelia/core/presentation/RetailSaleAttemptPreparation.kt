/*
 * Outcome of preparing a retail sale attempt: a snapshot that is ready or in conflict, or a
 * storage failure carrying none.
 */
package kz.torvelia.core.presentation

sealed interface RetailSaleAttemptPreparation {
    data class Ready(
        val attempt: RetailSaleAttemptSnapshot
    ) : RetailSaleAttemptPreparation

    data class Conflict(
        val attempt: RetailSaleAttemptSnapshot
    ) : RetailSaleAttemptPreparation

    data object StorageFailure : RetailSaleAttemptPreparation
}
