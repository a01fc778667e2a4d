/*
 * Holds one cash payment's amount due, amount received, shortage, change and sufficiency together.
 */
package kz.torvelia.core.presentation

data class RetailCashTender(
    val due: Long,
    val received: Long,
    val shortage: Long,
    val change: Long,
    val isSufficient: Boolean,
)
