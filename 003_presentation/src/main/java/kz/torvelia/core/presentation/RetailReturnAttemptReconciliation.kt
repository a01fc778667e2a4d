package kz.torvelia.core.presentation

import kz.torvelia.core.operations.OperationCreateMovementDocumentRequest
import kz.torvelia.core.operations.OperationSalesReturnSettlementDto

/**
 * Результат сверки сохранённой попытки возврата с уже загруженной квитанцией.
 */
data class RetailReturnAttemptReconciliation(
    val status: RetailReturnAttemptStatus,
    val request: OperationCreateMovementDocumentRequest? = null,
    val acceptedSettlement: OperationSalesReturnSettlementDto? = null,
)
