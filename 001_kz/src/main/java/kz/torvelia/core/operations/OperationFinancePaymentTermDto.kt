/*
 * Holds one counterparty's payment terms and credit position in tenge, with defaults so that
 * kotlinx.serialization can decode partial input.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * availableCreditTenge defaults to limit minus debt (100000 − 30000 = 70000, negative if debt is
 * higher), but a supplied value is kept unchecked.
 */
@Serializable
data class OperationFinancePaymentTermDto(
    val counterpartyId: String = "",
    val counterpartyName: String = "",
    val paymentTermDays: Int = 14,
    val creditLimitTenge: Long = 0L,
    val outstandingDebtTenge: Long = 0L,
    val availableCreditTenge: Long = creditLimitTenge - outstandingDebtTenge,
    val contractNumber: String = "",
    val contractDate: String = "",
    val contractStatus: String = "",
    val status: String = "ACTIVE"
)
