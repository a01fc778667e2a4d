/*
 * Holds one return document's display texts, its amount and whether its cash still awaits
 * recovery.
 */
package kz.torvelia.core.presentation

data class RetailReturnHistoryItem(
    val id: String,
    val number: String,
    val date: String,
    val amountTenge: Long,
    val goodsStatus: String,
    val cashStatus: String,
    val needsCashRecovery: Boolean,
)
