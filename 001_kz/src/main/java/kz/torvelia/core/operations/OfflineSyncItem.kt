/*
 * Holds one queued offline operation as a serializable record: a type tag, a title, an optional
 * owner, and a nullable slot for each kind of request payload. Alongside these it carries the
 * status and retry count, error text shown to the user, upload progress, and the server document
 * id and number, which are empty by default.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable
import kz.torvelia.core.getPlatformTimeMillis
import kz.torvelia.core.utils.model.LocalOrder

/**
 * Every field after the first three has a default, so kotlinx.serialization fills in any field
 * missing from the input when decoding. A missing createdAt or updatedAt then gets the time of
 * decoding, and each of the two reads the clock separately.
 */
@Serializable
data class OfflineSyncItem(
    val id: String,
    val type: OfflineSyncPayloadType,
    val title: String,
    val owner: OfflineSyncOwner? = null,
    val payload: OperationCreateMovementDocumentRequest? = null,
    val salesReceiptPayload: OperationCreateSalesReceiptRequest? = null,
    val visitPayload: OperationUpsertVisitRequest? = null,
    val counterpartyPayload: OperationUpsertCounterpartyRequest? = null,
    val clientPaymentPayload: OperationUpsertClientPaymentRequest? = null,
    val cashOperationPayload: OperationCreateCashOperationRequest? = null,
    val orderPayload: LocalOrder? = null,
    val photoPayload: OperationOfflinePhotoPayload? = null,
    val status: OfflineSyncStatus = OfflineSyncStatus.PENDING,
    val retryCount: Int = 0,
    val nextRetryAt: Long? = null,
    val lastError: String = "",
    val userMessage: String = "",
    val actionHint: String = "",
    val errorCategory: OfflineSyncErrorCategory = OfflineSyncErrorCategory.UNKNOWN,
    val uploadProgressPercent: Int? = null,
    val retryable: Boolean = true,
    val serverDocumentId: String = "",
    val serverDocumentNumber: String = "",
    val createdAt: Long = getPlatformTimeMillis(),
    val updatedAt: Long = getPlatformTimeMillis(),
    val tradeVisitPayload: TradeVisitReportRequest? = null
)
