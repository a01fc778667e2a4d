/*
 * Holds one counterparty's receivable summary as a serializable value: what was sold and paid, how
 * the debt splits by due status and aging, and the credit-limit status, with amounts in whole
 * tenge.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class OperationFinanceReceivableDto(
    val counterpartyId: String = "",
    val counterpartyName: String = "",
    @EncodeDefault
    val customerId: String = counterpartyId,
    @EncodeDefault
    val customerName: String = counterpartyName,
    val responsibleSalesRep: String = "",
    val totalSalesTenge: Long = 0L,
    val totalPaidTenge: Long = 0L,
    val outstandingDebtTenge: Long = 0L,
    val overdueDebtTenge: Long = 0L,
    val notYetDueDebtTenge: Long = 0L,
    val creditLimitTenge: Long = 0L,
    val creditLimitExceeded: Boolean = false,
    val oldestUnpaidDocumentId: String = "",
    val oldestUnpaidDocumentDate: String = "",
    val oldestUnpaidDocumentNumber: String = "",
    val lastPaymentDate: String = "",
    val lastPaymentAmountTenge: Long = 0L,
    val currency: String = "KZT",
    val agingBuckets: List<OperationDebtAgingBucketDto> = emptyList(),
    val dataQualityWarnings: List<String> = emptyList(),
    val lastSaleAt: Long? = null,
    val lastPaymentAt: Long? = null
)
