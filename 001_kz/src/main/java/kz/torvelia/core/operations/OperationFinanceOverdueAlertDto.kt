/*
 * Carries one overdue-receipt alert for a counterparty as a kotlinx-serializable record.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding accepts missing keys and fills in empty strings, zero or
 * severity INFO.
 */
@Serializable
data class OperationFinanceOverdueAlertDto(
    val counterpartyId: String = "",
    val counterpartyName: String = "",
    val receiptId: String = "",
    val receiptNumber: String = "",
    val dueDate: String = "",
    val overdueDays: Int = 0,
    val amountTenge: Long = 0,
    val severity: String = "INFO",
)
