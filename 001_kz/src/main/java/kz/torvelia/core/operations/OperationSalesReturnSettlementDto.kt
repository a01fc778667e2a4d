package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/** Связанный возврат продажи и закрытие его расчета в рамках операции реализации. */
@Serializable
data class OperationSalesReturnSettlementDto(
    val returnDocumentId: String,
    val number: String = "",
    val status: String = "",
    val documentDate: String = "",
    val amountTenge: Long = 0,
    val cashRefunded: Boolean = false,
    val refundOperationId: String = "",
)
