package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Карточка контрагента: начальное/конечное сальдо, строки за период, сумма долга,
 * разбивка долга по срокам и постраничный список открытых документов.
 */
@Serializable
data class OperationDistributionCustomerLedger(
    val periodFrom: String,
    val periodTo: String,
    val openingBalanceTenge: Long,
    val closingBalanceTenge: Long,
    val entries: List<OperationDistributionLedgerEntry>,
    val outstandingTenge: Long,
    val aging: List<OperationDistributionAgingBucket>,
    val outstandingDocuments: List<OperationDistributionOpenDocument>,
    val outstandingDocumentCount: Int,
    /** Смещение следующей страницы открытых документов. */
    val nextOpenOffset: Int?
)
