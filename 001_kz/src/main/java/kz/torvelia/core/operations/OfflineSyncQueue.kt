/*
 * Keeps a saved queue of backend operations that could not be sent: movement documents, sales
 * receipts, visits, trade visits, orders, photos, counterparties, client payments and cash
 * operations. Each item is tagged with an owner account, and those operations are later replayed
 * for the account in the active session. Each enqueue function builds an OfflineSyncItem, usually
 * with user-facing copy from describeSyncError, puts it at the head of the list and publishes it
 * through setState, which also saves or clears the store. retryAll and retryAllNow choose the
 * current owner's due items and pass each id to retryInternal. retryInternal marks the item
 * SENDING under the queue lock, sends it without the lock, then records SENT or FAILED with a
 * backoff time. Every state change runs inside withOfflineQueueLock, and the state flow is the
 * single view callers observe.
 */
package kz.torvelia.core.operations

import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kz.torvelia.core.getPlatformTimeMillis
import kz.torvelia.core.i18n.BackendApiException
import kz.torvelia.core.i18n.OptioStringKey
import kz.torvelia.core.utils.model.LocalOrder
import kz.torvelia.core.i18n.OptioStrings

object OfflineSyncQueue {
    /**
     * After this many failed attempts an item stops being retryable, unless it is a sales receipt
     * with a replay identity (see the onFailure branch in applyTransferOutcome).
     */
    private const val MAX_RETRY_ATTEMPTS = 5
    /**
     * A photo whose local URI is longer than this many characters is rejected at enqueue time and
     * stored as a non-retryable FAILED item.
     */
    private const val MAX_PHOTO_URI_LENGTH = 2_048
    /**
     * A sales receipt idempotency key must be 1 to 200 characters long after trimming, or the
     * receipt is queued as BLOCKED instead of PENDING.
     */
    private const val MAX_SALES_RECEIPT_IDEMPOTENCY_KEY_LENGTH = 200
    /**
     * Backoff delays are indexed by retry count minus one: the first failure waits 15 s, the
     * second 60 s, the third 5 min, the fourth 15 min, and the fifth and later 30 min.
     */
    private val retryBackoffMs = listOf(15_000L, 60_000L, 300_000L, 900_000L, 1_800_000L)
    /**
     * The starting state is the stored state, or an empty one when nothing is stored. It passes
     * through recoverInterruptedTransfers, the same step recoverPendingTransfer applies to an item
     * left SENDING or SYNCING, before any observer can read it.
     */
    private val _state = MutableStateFlow(recoverInterruptedTransfers(OfflineSyncStore.load() ?: OfflineSyncState()))

    /**
     * Read-only view of the whole queue across all owners; use currentAccountState to see one
     * account.
     */
    val state: StateFlow<OfflineSyncState> = _state.asStateFlow()

    /**
     * Upload step used for PHOTO items during retry. The default loads the local photo into a
     * request and uploads it under the photo's visitId. A load failure is passed through
     * unchanged, so no upload is attempted.
     */
    internal var visitPhotoUploader: suspend (OptioOperationsApi, OperationOfflinePhotoPayload) -> Result<OperationVisitMediaUploadResponse> =
        { api, photo -> OfflinePhotoMediaLoader.load(photo).fold(
            onSuccess = { request -> api.uploadVisitMedia(photo.visitId, request) },
            onFailure = { error -> Result.failure(error) },
        ) }

    /**
     * Filters the full queue to the owner that OfflineSyncOwner.current() returns at the moment of
     * the call.
     */
    val currentAccountState: OfflineSyncState get() = state.value.forOwner(OfflineSyncOwner.current())

    /**
     * Turns a raw error message into user copy by checking lowercase substrings. Branches are
     * tried top to bottom and the first match wins. For example, "Not enough stock (403)" ends up
     * in VALIDATION, not ACCESS, because the stock check comes first. A blank message is replaced
     * by the default raw text before matching.
     */
    fun describeSyncError(rawMessage: String): OfflineSyncErrorCopy {
        val raw = rawMessage.ifBlank { syncText(OptioStringKey.SyncErrorDefaultRaw) }
        val normalized = raw.lowercase()
        // Only the local-saved, network/server and fallback branches produce retryable copy; every
        // other category is final.
        return when {
            "сохранен локально" in normalized ||
                "сохранено локально" in normalized ||
                "ожидает синхронизации" in normalized ->
                OfflineSyncErrorCopy(
                    retryable = true,
                    userMessage = raw,
                    actionHint = syncText(OptioStringKey.SyncErrorLocalSavedHint),
                    category = OfflineSyncErrorCategory.LOCAL_SAVED,
                )

            "not enough stock" in normalized ||
                "недостаточно" in normalized ->
                OfflineSyncErrorCopy(
                    retryable = false,
                    userMessage = syncText(OptioStringKey.SyncErrorNotEnoughStockMessage),
                    actionHint = syncText(OptioStringKey.SyncErrorNotEnoughStockHint),
                    category = OfflineSyncErrorCategory.VALIDATION,
                )

            "warehouse access" in normalized ||
                "counterparty access" in normalized ||
                "access is not allowed" in normalized ||
                "no access" in normalized ||
                "forbidden" in normalized ||
                "403" in normalized ||
                "нет доступа" in normalized ||
                "outside administration" in normalized ||
                "assigned outlet scope" in normalized ->
                OfflineSyncErrorCopy(
                    retryable = false,
                    userMessage = syncText(OptioStringKey.SyncErrorAccessMessage),
                    actionHint = syncText(OptioStringKey.SyncErrorAccessHint),
                    category = OfflineSyncErrorCategory.ACCESS,
                )

            "required" in normalized ||
                "is missing" in normalized ||
                "400" in normalized ||
                "обязательные поля" in normalized ||
                "выбери товар" in normalized ||
                "выбери склад" in normalized ||
                "scope is required" in normalized ||
                "concrete branch scope" in normalized ||
                "valid price in operational scope" in normalized ||
                "нет действующей цены" in normalized ->
                OfflineSyncErrorCopy(
                    retryable = false,
                    userMessage = syncText(OptioStringKey.SyncErrorMissingRequiredMessage),
                    actionHint = syncText(OptioStringKey.SyncErrorMissingRequiredHint),
                    category = OfflineSyncErrorCategory.VALIDATION,
                )

            "session token" in normalized ||
                "unauthorized" in normalized ||
                "401" in normalized ->
                OfflineSyncErrorCopy(
                    retryable = false,
                    userMessage = syncText(OptioStringKey.SyncErrorSessionExpiredMessage),
                    actionHint = syncText(OptioStringKey.SyncErrorSessionExpiredHint),
                    category = OfflineSyncErrorCategory.SESSION,
                )

            "photo upload is not implemented" in normalized ||
                "загрузка фото пока не подключена" in normalized ->
                OfflineSyncErrorCopy(
                    retryable = false,
                    userMessage = syncText(OptioStringKey.SyncErrorPhotoUploadMessage),
                    actionHint = syncText(OptioStringKey.SyncErrorPhotoUploadHint),
                    category = OfflineSyncErrorCategory.PHOTO_UPLOAD,
                )

            "conflict" in normalized ||
                "409" in normalized ||
                "конфликт" in normalized ||
                "расход" in normalized ->
                OfflineSyncErrorCopy(
                    retryable = false,
                    userMessage = syncText(OptioStringKey.SyncErrorConflictMessage),
                    actionHint = syncText(OptioStringKey.SyncErrorConflictHint),
                    category = OfflineSyncErrorCategory.CONFLICT,
                )

            "duplicate" in normalized ||
                "already" in normalized ||
                "уже" in normalized ->
                OfflineSyncErrorCopy(
                    retryable = false,
                    userMessage = syncText(OptioStringKey.SyncErrorDuplicateMessage),
                    actionHint = syncText(OptioStringKey.SyncErrorDuplicateHint),
                    category = OfflineSyncErrorCategory.DUPLICATE,
                )

            "сервер вернул 5" in normalized ||
                "timeout" in normalized ||
                "timed out" in normalized ||
                "unable to resolve" in normalized ||
                "connection" in normalized ||
                "network" in normalized ||
                "failed to connect" in normalized ||
                "нет соединения" in normalized -> {
                // Only the server-error phrase separates SERVER from NETWORK. Both categories get
                // the same message and hint and stay retryable.
                val serverError = "сервер вернул 5" in normalized
                OfflineSyncErrorCopy(
                    retryable = true,
                    userMessage = syncText(OptioStringKey.SyncErrorNetworkMessage),
                    actionHint = syncText(OptioStringKey.SyncErrorNetworkHint),
                    category = if (serverError) OfflineSyncErrorCategory.SERVER else OfflineSyncErrorCategory.NETWORK,
                )
            }

            else ->
                OfflineSyncErrorCopy(
                    retryable = true,
                    userMessage = syncText(OptioStringKey.SyncErrorUnknownMessage),
                    actionHint = syncText(OptioStringKey.SyncErrorUnknownHint),
                    category = OfflineSyncErrorCategory.UNKNOWN,
                )
        }
    }

    /**
     * Message-only check; it is true exactly when describeSyncError picks LOCAL_SAVED, NETWORK,
     * SERVER or UNKNOWN.
     */
    fun shouldQueueForRetry(rawMessage: String): Boolean = describeSyncError(rawMessage).retryable

    /**
     * A backend exception is judged by its HTTP status. A missing status, 408, 429 or any status
     * of 500 or above is retried; others such as 400, 401 or 409 are not. Any other throwable
     * falls back to message matching.
     */
    fun shouldQueueForRetry(error: Throwable): Boolean = when (error) {
        is BackendApiException -> {
            val status = error.details.statusCode
            status == null || status == 408 ||
                status == 429 || status >= 500
        }
        else -> shouldQueueForRetry(error.message.orEmpty())
    }

    /**
     * Uses the same status rule as shouldQueueForRetry. For other throwables, the result comes
     * from errorCategoryIsSalesTransportFailure applied to the described copy, not from the copy's
     * retryable flag.
     */
    fun shouldQueueSalesReceiptForRetry(error: Throwable): Boolean = when (error) {
        is BackendApiException -> {
            val status = error.details.statusCode
            status == null || status == 408 ||
                status == 429 || status >= 500
        }
        else -> errorCategoryIsSalesTransportFailure(describeSyncError(error.message.orEmpty()))
    }

    /**
     * Queues a movement document as PENDING with copy derived from reason. The owner defaults to
     * the current account, but callers may pass another owner or null.
     */
    fun enqueueMovementDocument(
        request: OperationCreateMovementDocumentRequest,
        reason: String,
        owner: OfflineSyncOwner? = OfflineSyncOwner.current(),
    ): OfflineSyncItem = kz.torvelia.core.operations.withOfflineQueueLock {
        // The reason is both stored as lastError and classified here, so the item's retryable flag
        // follows the failure that caused the enqueue.
        val copy = describeSyncError(reason)
        val item = OfflineSyncItem(
            id = "movement-${getPlatformTimeMillis()}-${state.value.items.size + 1}",
            type = OfflineSyncPayloadType.MOVEMENT_DOCUMENT,
            title = request.number.ifBlank { "${request.type} · ${request.warehouseName.ifBlank { syncText(OptioStringKey.SyncDefaultWarehouse) }}" },
            owner = owner,
            payload = request,
            status = OfflineSyncStatus.PENDING,
            lastError = reason,
            userMessage = copy.userMessage,
            actionHint = copy.actionHint,
            errorCategory = copy.category,
            retryable = copy.retryable,
            createdAt = getPlatformTimeMillis(),
            updatedAt = getPlatformTimeMillis(),
        )
        // New items go first, and the queue is marked offline.
        setState(state.value.copy(items = listOf(item) + state.value.items, isOnline = false))
        item
    }

    /**
     * Queues a sales receipt. Within the same owner, receipts are de-duplicated by their trimmed
     * idempotency key.
     */
    fun enqueueSalesReceipt(
        request: OperationCreateSalesReceiptRequest,
        reason: String,
        owner: OfflineSyncOwner? = OfflineSyncOwner.current(),
    ): OfflineSyncItem = kz.torvelia.core.operations.withOfflineQueueLock {
        val copy = describeSyncError(reason)
        // Trimming means keys that differ only by surrounding spaces count as the same key, both
        // here and in the comparison below.
        val key = request.idempotencyKey.trim()
        // A non-empty key collects this owner's sales receipts with the same trimmed key; an empty
        // key collects nothing, so it never de-duplicates.
        val existing = key.takeIf { it.isNotEmpty() }?.let { idempotencyKey ->
            state.value.items.filter { item ->
                item.belongsTo(owner) &&
                    item.type == OfflineSyncPayloadType.SALES_RECEIPT &&
                    item.salesReceiptPayload?.idempotencyKey?.trim() == idempotencyKey
            }
        }.orEmpty()
        // Enqueuing the exact same request again returns the already queued item. A different
        // request under the same key, or more than one match, throws
        // SalesReceiptQueueIdentityConflictException, so one key never holds two different sales.
        if (existing.isNotEmpty()) {
            val singleExisting = existing.singleOrNull()
            return@withOfflineQueueLock if (singleExisting?.salesReceiptPayload == request) {
                singleExisting
            } else {
                throw SalesReceiptQueueIdentityConflictException()
            }
        }
        // hasKey is false for an empty key or one longer than 200 characters. A 201-character key
        // still takes part in de-duplication above but is queued BLOCKED here.
        val hasKey = key.length in 1..MAX_SALES_RECEIPT_IDEMPOTENCY_KEY_LENGTH
        val item = OfflineSyncItem(
            id = "sale-${getPlatformTimeMillis()}-${state.value.items.size + 1}",
            type = OfflineSyncPayloadType.SALES_RECEIPT,
            title = request.receiptNumber.ifBlank {
                // Without a receipt number, the title lists product names joined by commas,
                // falling back to a default title when that text is blank.
                request.items.joinToString { it.productName }.ifBlank { syncText(OptioStringKey.SyncDefaultSaleTitle) }
            },
            owner = owner,
            salesReceiptPayload = request,
            status = if (hasKey) OfflineSyncStatus.PENDING else OfflineSyncStatus.BLOCKED,
            lastError = reason,
            userMessage = if (hasKey) copy.userMessage else
                "Продажа сохранена, но безопасный повтор остановлен: отсутствует корректный ключ операции.",
            actionHint = if (hasKey) copy.actionHint else
                "Сверьте чек с сервером. Не создавайте повторную продажу до сверки.",
            errorCategory = if (hasKey) copy.category else OfflineSyncErrorCategory.CONFLICT,
            retryable = hasKey && copy.retryable,
            createdAt = getPlatformTimeMillis(),
            updatedAt = getPlatformTimeMillis(),
        )
        setState(state.value.copy(items = listOf(item) + state.value.items, isOnline = false))
        item
    }

    /**
     * Queues a trade visit report. It needs a non-blank visitId, a key of 8 to 128 characters and
     * a signed-in owner; otherwise require and requireNotNull throw IllegalArgumentException.
     */
    fun enqueueTradeVisit(request: TradeVisitReportRequest, title: String): OfflineSyncItem = kz.torvelia.core.operations.withOfflineQueueLock {
        require(request.visitId.isNotBlank() && request.idempotencyKey.length in 8..128)
        val owner = requireNotNull(OfflineSyncOwner.current()) { "Trade marketing requires a signed-in account" }
        val current = state.value
        // An item already queued for the same owner and visitId is returned as it is. The newer
        // request is dropped, not merged.
        current.items.firstOrNull { it.belongsTo(owner) && it.tradeVisitPayload?.visitId == request.visitId }?.let { return@withOfflineQueueLock it }
        // The idempotency key becomes the item id, and every field not given here takes the
        // constructor's default.
        val item = OfflineSyncItem(
            id = request.idempotencyKey,
            type = OfflineSyncPayloadType.TRADE_MARKETING,
            title = title,
            owner = owner,
            tradeVisitPayload = request,
        )
        // Unlike the other enqueue functions except photos, this one leaves isOnline unchanged.
        setState(current.copy(items = listOf(item) + current.items))
        item
    }

    /**
     * Queues a visit upsert as PENDING for the given owner, with copy classified from reason.
     */
    fun enqueueVisit(
        request: OperationUpsertVisitRequest,
        reason: String,
        owner: OfflineSyncOwner? = OfflineSyncOwner.current(),
    ): OfflineSyncItem = kz.torvelia.core.operations.withOfflineQueueLock {
        val copy = describeSyncError(reason)
        val item = OfflineSyncItem(
            id = "visit-${getPlatformTimeMillis()}-${state.value.items.size + 1}",
            type = OfflineSyncPayloadType.VISIT,
            title = request.counterpartyName.ifBlank {
                // Without a counterparty name, the title fills the default template's "id"
                // placeholder with the first eight characters of counterpartyId.
                syncFormat(syncText(OptioStringKey.SyncDefaultVisitTitle), "id" to request.counterpartyId.take(8))
            },
            owner = owner,
            visitPayload = request,
            status = OfflineSyncStatus.PENDING,
            lastError = reason,
            userMessage = copy.userMessage,
            actionHint = copy.actionHint,
            errorCategory = copy.category,
            retryable = copy.retryable,
            createdAt = getPlatformTimeMillis(),
            updatedAt = getPlatformTimeMillis(),
        )
        setState(state.value.copy(items = listOf(item) + state.value.items, isOnline = false))
        item
    }

    /**
     * Queues a local order for the current account. It checks identity first, so an order id and
     * its offline operation id each map to at most one item.
     */
    fun enqueueOrder(
        order: LocalOrder,
        reason: String = syncText(OptioStringKey.SyncOrderLocalReason),
    ): OfflineSyncItem = kz.torvelia.core.operations.withOfflineQueueLock {
        val owner = OfflineSyncOwner.current()
        // Matches this owner's items whose id equals the order's offline operation id (when that
        // id is set), or ORDER items whose payload has the same order id.
        val existing = state.value.items.filter { item ->
            item.belongsTo(owner) && (
                (order.offlineOperationId.isNotBlank() && item.id == order.offlineOperationId) ||
                    (item.type == OfflineSyncPayloadType.ORDER && item.orderPayload?.id == order.id)
                )
        }
        // An identical resend returns the existing item. Anything else throws
        // OrderQueueIdentityConflictException, such as an operation id already held by another
        // item type or a changed order under the same id. Edits go through updatePendingOrder
        // instead.
        if (existing.isNotEmpty()) {
            val singleExisting = existing.singleOrNull()
            return@withOfflineQueueLock if (singleExisting?.type == OfflineSyncPayloadType.ORDER &&
                singleExisting.orderPayload == order) {
                singleExisting
            } else {
                throw OrderQueueIdentityConflictException()
            }
        }
        val copy = describeSyncError(reason)
        val item = OfflineSyncItem(
            id = order.offlineOperationId.ifBlank { "order-${getPlatformTimeMillis()}-${state.value.items.size + 1}" },
            type = OfflineSyncPayloadType.ORDER,
            title = order.offlineSyncTitle(),
            owner = owner,
            orderPayload = order,
            status = OfflineSyncStatus.PENDING,
            lastError = reason,
            userMessage = copy.userMessage,
            actionHint = copy.actionHint,
            errorCategory = copy.category,
            retryable = copy.retryable,
            createdAt = getPlatformTimeMillis(),
            updatedAt = getPlatformTimeMillis(),
        )
        setState(state.value.copy(items = listOf(item) + state.value.items, isOnline = false))
        item
    }

    /**
     * Replaces the payload of this owner's unsent ORDER items that have the same order id. It
     * resets them to PENDING with zero retries and no scheduled time, so the next retryAll sends
     * them.
     */
    fun updatePendingOrder(order: LocalOrder): Boolean = kz.torvelia.core.operations.withOfflineQueueLock {
        var updated = false
        val owner = OfflineSyncOwner.current()
        val items = state.value.items.map { item ->
            if (item.belongsTo(owner) && item.type == OfflineSyncPayloadType.ORDER && item.orderPayload?.id == order.id &&
                item.status != OfflineSyncStatus.SENT
            ) {
                // An item that needs reconciliation aborts the whole update with
                // OrderReplayLockedException. Because the throw happens before setState, no item
                // in the list changes.
                if (item.requiresOrderReconciliation) throw OrderReplayLockedException()
                updated = true
                item.copy(
                    title = order.offlineSyncTitle(),
                    orderPayload = order,
                    status = OfflineSyncStatus.PENDING,
                    retryCount = 0,
                    nextRetryAt = null,
                    lastError = syncText(OptioStringKey.SyncOrderLocalReason),
                    updatedAt = getPlatformTimeMillis(),
                )
            } else {
                item
            }
        }
        // Saves only when at least one item matched; the return value reports the same thing.
        if (updated) setState(state.value.copy(items = items))
        updated
    }

    /**
     * Removes this owner's unsent ORDER items for orderId and reports whether any were removed.
     */
    fun removePendingOrder(orderId: String): Boolean = kz.torvelia.core.operations.withOfflineQueueLock {
        val owner = OfflineSyncOwner.current()
        // First refuses with OrderReplayLockedException when any matching order, sent or not,
        // still requires reconciliation.
        if (state.value.items.any { it.belongsTo(owner) && it.type == OfflineSyncPayloadType.ORDER && it.orderPayload?.id == orderId && it.requiresOrderReconciliation }) throw OrderReplayLockedException()
        val items = state.value.items.filterNot {
            it.belongsTo(owner) && it.type == OfflineSyncPayloadType.ORDER && it.orderPayload?.id == orderId &&
                it.status != OfflineSyncStatus.SENT
        }
        // Comparing list sizes tells whether the filter dropped anything; when nothing was
        // dropped, no write happens.
        if (items.size == state.value.items.size) false else {
            setState(state.value.copy(items = items))
            true
        }
    }

    /**
     * Queues a local photo for upload, checking its path and size at enqueue time instead of at
     * send time.
     */
    fun enqueuePhoto(
        photo: OperationOfflinePhotoPayload,
        reason: String = syncText(OptioStringKey.SyncPhotoLocalReason),
    ): OfflineSyncItem = kz.torvelia.core.operations.withOfflineQueueLock {
        val copy = describeSyncError(reason)
        // The photo is invalid when its URI is longer than 2,048 characters or when
        // hasSupportedPhotoExtensionOrScheme rejects it.
        val invalidUri = photo.localUri.length > MAX_PHOTO_URI_LENGTH ||
            !photo.localUri.hasSupportedPhotoExtensionOrScheme()
        val oversized = !photo.isWithinUploadLimit
        // A URI problem takes precedence over size. Either problem replaces the reason's copy with
        // non-retryable VALIDATION copy.
        val safeCopy = when {
            invalidUri -> OfflineSyncErrorCopy(
                retryable = false,
                userMessage = "Фото не добавлено в upload queue: неподдерживаемый файл или слишком длинный путь.",
                actionHint = "Выберите JPG/PNG/WebP/HEIC фото с локального устройства.",
                category = OfflineSyncErrorCategory.VALIDATION,
            )
            oversized -> OfflineSyncErrorCopy(
                retryable = false,
                userMessage = "Фото превышает лимит ${photo.maxUploadBytes / 1_000_000} МБ после сжатия.",
                actionHint = "Сожмите фото или выберите файл меньшего размера.",
                category = OfflineSyncErrorCategory.VALIDATION,
            )
            else -> copy
        }
        val item = OfflineSyncItem(
            id = "photo-${getPlatformTimeMillis()}-${state.value.items.size + 1}",
            type = OfflineSyncPayloadType.PHOTO,
            title = photo.title.ifBlank { photo.localUri },
            owner = OfflineSyncOwner.current(),
            photoPayload = photo,
            status = if (safeCopy.retryable) OfflineSyncStatus.PENDING else OfflineSyncStatus.FAILED,
            lastError = reason,
            userMessage = safeCopy.userMessage,
            actionHint = safeCopy.actionHint,
            errorCategory = safeCopy.category,
            uploadProgressPercent = 0,
            retryable = safeCopy.retryable,
            createdAt = getPlatformTimeMillis(),
            updatedAt = getPlatformTimeMillis(),
        )
        // Photo enqueue leaves isOnline as it was.
        setState(state.value.copy(items = listOf(item) + state.value.items))
        item
    }

    /**
     * Queues a counterparty upsert. The owner is always the current account; there is no owner
     * parameter.
     */
    fun enqueueCounterparty(
        request: OperationUpsertCounterpartyRequest,
        reason: String,
    ): OfflineSyncItem = kz.torvelia.core.operations.withOfflineQueueLock {
        val copy = describeSyncError(reason)
        val item = OfflineSyncItem(
            id = "counterparty-${getPlatformTimeMillis()}-${state.value.items.size + 1}",
            type = OfflineSyncPayloadType.COUNTERPARTY,
            title = request.name.ifBlank { syncText(OptioStringKey.SyncDefaultCounterpartyTitle) },
            owner = OfflineSyncOwner.current(),
            counterpartyPayload = request,
            status = OfflineSyncStatus.PENDING,
            lastError = reason,
            userMessage = copy.userMessage,
            actionHint = copy.actionHint,
            errorCategory = copy.category,
            retryable = copy.retryable,
            createdAt = getPlatformTimeMillis(),
            updatedAt = getPlatformTimeMillis(),
        )
        setState(state.value.copy(items = listOf(item) + state.value.items, isOnline = false))
        item
    }

    /**
     * Queues a client payment. The title is the payment number, or "counterparty · amount" with a
     * default name when the counterparty name is blank.
     */
    fun enqueueClientPayment(
        request: OperationUpsertClientPaymentRequest,
        reason: String,
        owner: OfflineSyncOwner? = OfflineSyncOwner.current(),
    ): OfflineSyncItem = kz.torvelia.core.operations.withOfflineQueueLock {
        val copy = describeSyncError(reason)
        val item = OfflineSyncItem(
            id = "payment-${getPlatformTimeMillis()}-${state.value.items.size + 1}",
            type = OfflineSyncPayloadType.CLIENT_PAYMENT,
            title = request.paymentNumber.ifBlank {
                "${request.counterpartyName.ifBlank { syncText(OptioStringKey.SyncDefaultClientPaymentTitle) }} · ${request.amountTenge}"
            },
            owner = owner,
            clientPaymentPayload = request,
            status = OfflineSyncStatus.PENDING,
            lastError = reason,
            userMessage = copy.userMessage,
            actionHint = copy.actionHint,
            errorCategory = copy.category,
            retryable = copy.retryable,
            createdAt = getPlatformTimeMillis(),
            updatedAt = getPlatformTimeMillis(),
        )
        setState(state.value.copy(items = listOf(item) + state.value.items, isOnline = false))
        item
    }

    /**
     * Queues a cash operation titled "type · amount", using a default type label when
     * operationType is blank.
     */
    fun enqueueCashOperation(
        request: OperationCreateCashOperationRequest,
        reason: String,
        owner: OfflineSyncOwner? = OfflineSyncOwner.current(),
    ): OfflineSyncItem = kz.torvelia.core.operations.withOfflineQueueLock {
        val copy = describeSyncError(reason)
        val item = OfflineSyncItem(
            id = "cash-${getPlatformTimeMillis()}-${state.value.items.size + 1}",
            type = OfflineSyncPayloadType.CASH_OPERATION,
            title = "${request.operationType.ifBlank { syncText(OptioStringKey.SyncDefaultCashOperationTitle) }} · ${request.amountTenge}",
            owner = owner,
            cashOperationPayload = request,
            status = OfflineSyncStatus.PENDING,
            lastError = reason,
            userMessage = copy.userMessage,
            actionHint = copy.actionHint,
            errorCategory = copy.category,
            retryable = copy.retryable,
            createdAt = getPlatformTimeMillis(),
            updatedAt = getPlatformTimeMillis(),
        )
        setState(state.value.copy(items = listOf(item) + state.value.items, isOnline = false))
        item
    }

    /**
     * Sets only the online flag. retryBatch and successful transfers also overwrite it.
     */
    fun markOnline(value: Boolean) = kz.torvelia.core.operations.withOfflineQueueLock { setState(state.value.copy(isOnline = value)) }

    /**
     * Sends only the items whose backoff time has passed.
     */
    suspend fun retryAll(api: OptioOperationsApi): OfflineSyncState = retryBatch(api, force = false)

    /**
     * Sends all eligible items, ignoring backoff.
     */
    suspend fun retryAllNow(api: OptioOperationsApi): OfflineSyncState = retryBatch(api, force = true)

    /**
     * Replays the owner's items one by one with the session captured at the start, then recomputes
     * the online flag.
     */
    private suspend fun retryBatch(api: OptioOperationsApi, force: Boolean): OfflineSyncState {
        // Without a session snapshot nothing is sent, and the current account's state is returned.
        val snapshot = OptioCoreSessionStore.snapshot.value ?: return currentAccountState
        val currentTime = getPlatformTimeMillis()
        // Collects ids up front: the owner matches the snapshot, the item is retryable, its status
        // is PENDING or FAILED, and it is due unless forced. BLOCKED, SENDING and SENT items are
        // never chosen. Only ids are kept because retryInternal re-reads each item under the lock.
        val ids = state.value.items
            .filter { item ->
                item.belongsTo(snapshot.owner) && item.retryable &&
                    (item.status == OfflineSyncStatus.PENDING || item.status == OfflineSyncStatus.FAILED) &&
                    (force || item.isRetryDue(currentTime))
            }
            .map { it.id }
        for (id in ids) {
            // Stops as soon as the session changes, so a later item is never sent with another
            // account's session.
            if (OptioCoreSessionStore.snapshot.value != snapshot) return currentAccountState
            // retryInternal checks status, retryability and due time again, so an item changed
            // since the list was built is handled correctly.
            retryInternal(id, api.forSession(snapshot), force)
        }
        // If the session is unchanged, isOnline becomes true only when none of the owner's items
        // is FAILED, including non-retryable ones, and lastSyncAt is stamped.
        withOfflineQueueLock {
            if (OptioCoreSessionStore.snapshot.value == snapshot) {
                val ownedState = state.value.forOwner(snapshot.owner)
                val hasFailed = ownedState.items.any { it.status == OfflineSyncStatus.FAILED }
                setState(state.value.copy(isOnline = !hasFailed, lastSyncAt = getPlatformTimeMillis()))
            }
        }
        return currentAccountState
    }

    /**
     * A single manual retry is always forced. It ignores backoff and can resend a non-retryable
     * sales receipt for which canManuallyRetrySalesReceipt is true.
     */
    suspend fun retry(id: String, api: OptioOperationsApi): OfflineSyncItem? = retryInternal(id, api, force = true)

    /**
     * Sends one item and returns its resulting copy, or null when there is no session or no such
     * item for the session's owner.
     */
    private suspend fun retryInternal(id: String, api: OptioOperationsApi, force: Boolean): OfflineSyncItem? {
        val snapshot = OptioCoreSessionStore.snapshot.value ?: return null
        // The API is bound to the captured snapshot, so the whole transfer uses the session that
        // selected the item.
        val scopedApi = api.forSession(snapshot)
        val retryStartedAt = getPlatformTimeMillis()
        // Under the lock, this block finds the item, decides whether to send it, marks it SENDING
        // and yields its pre-send copy plus any prepared order. Each plain return inside the block
        // leaves retryInternal itself, which Kotlin permits only because the block is inlined.
        val (current, prepared) = kz.torvelia.core.operations.withOfflineQueueLock {
            // Items of other owners are invisible here, so an unknown or foreign id returns null.
            var item = state.value.items.firstOrNull { it.id == id && it.belongsTo(snapshot.owner) } ?: return null
            // An item already in flight or already sent is returned untouched, so two concurrent
            // retries never send it twice.
            if (item.status == OfflineSyncStatus.SENDING || item.status == OfflineSyncStatus.SYNCING || item.status == OfflineSyncStatus.SENT) return item
            // When blockUnsafeMovementReplay or blockUnsafeSalesReceiptReplay returns a blocked
            // copy, that copy is stored and returned without any network call.
            item.blockUnsafeMovementReplay()?.let { blocked ->
                updateItem(blocked)
                return blocked
            }
            item.blockUnsafeSalesReceiptReplay()?.let { blocked ->
                updateItem(blocked)
                return blocked
            }
            val now = getPlatformTimeMillis()
            // A forced retry may still send a non-retryable sales receipt when
            // canManuallyRetrySalesReceipt allows it.
            val salesManualRetry = force && item.canManuallyRetrySalesReceipt
            if (!item.retryable && !salesManualRetry) {
                // Any other non-retryable item is stamped FAILED and returned without sending.
                return item.copy(status = OfflineSyncStatus.FAILED, updatedAt = now).also(::updateItem)
            }
            // Callers that are not forced skip an item whose nextRetryAt is still in the future.
            if (!force && !item.isRetryDue(now)) return item
            // An order is converted to a movement document request once and reused through payload
            // afterwards. A conversion failure, including a missing orderPayload, is caught by
            // runCatching and sent down the failure path below.
            val preparedOrder = if (item.type == OfflineSyncPayloadType.ORDER) runCatching {
                item.payload ?: requireNotNull(item.orderPayload).toMovementDocumentRequest()
            } else null
            // Only a successful conversion is cached, so a failed one is attempted again on the
            // next retry.
            preparedOrder?.getOrNull()?.let { item = item.copy(payload = it) }
            // Marks the item SENDING and clears nextRetryAt; photos show 35% progress while
            // uploading.
            updateItem(
                item.copy(
                    status = OfflineSyncStatus.SENDING,
                    nextRetryAt = null,
                    uploadProgressPercent = if (item.type == OfflineSyncPayloadType.PHOTO) 35 else item.uploadProgressPercent,
                    updatedAt = now,
                ),
            )
            // The item keeps its pre-send status so a session change can restore it.
            item to preparedOrder
        }
        // Turns the transfer result into the item's final copy, saves it, records telemetry and
        // returns it.
        suspend fun applyTransferOutcome(outcome: Result<Any?>): OfflineSyncItem {
            // A cancellation is rethrown so the coroutine stops. The finally block below then
            // takes the item out of SENDING.
            outcome.exceptionOrNull()?.let { error -> if (error is CancellationException) throw error }
            // A session-change error restores the pre-send copy without counting a retry or
            // touching the error fields.
            if (outcome.exceptionOrNull() is OptioSessionChangedException) {
                updateItem(current)
                return current
            }
            // On success, the response's type decides which remote id and number are stored.
            val nextItem = outcome.fold(
                onSuccess = { response ->
                    val document = response as? OperationMovementDocumentDto
                    val salesReceipt = response as? OperationSalesReceiptDto
                    val payment = response as? OperationClientPaymentDto
                    val cashOperation = response as? OperationCashOperationDto
                    val uploadResponse = response as? OperationVisitMediaUploadResponse
                    val uploadedMedia = uploadResponse?.media
                    val sent = current.copy(
                        status = OfflineSyncStatus.SENT,
                        nextRetryAt = null,
                        lastError = "",
                        userMessage = "",
                        actionHint = "",
                        errorCategory = OfflineSyncErrorCategory.UNKNOWN,
                        uploadProgressPercent = if (current.type == OfflineSyncPayloadType.PHOTO) 100 else current.uploadProgressPercent,
                        serverDocumentId = document?.id ?: salesReceipt?.id ?: payment?.id ?: cashOperation?.id ?: uploadedMedia?.mediaId.orEmpty(),
                        serverDocumentNumber = document?.number ?: salesReceipt?.receiptNumber ?: payment?.paymentNumber
                            ?: cashOperation?.operationType ?: uploadedMedia?.fileName.orEmpty(),
                        updatedAt = getPlatformTimeMillis(),
                    )
                    withOfflineQueueLock {
                        // The sent copy is written directly, matched by id and owner, so the item,
                        // isOnline and lastSyncAt change in one save.
                        val queueState = state.value
                        // Only a confirmation from the still-active session marks the queue online.
                        val confirmsCurrentSession = OptioCoreSessionStore.snapshot.value == snapshot
                        setState(
                            queueState.copy(
                                isOnline = if (confirmsCurrentSession) true else queueState.isOnline,
                                lastSyncAt = if (confirmsCurrentSession) sent.updatedAt else queueState.lastSyncAt,
                                items = queueState.items.map { if (it.id == sent.id && it.owner == sent.owner) sent else it },
                            ),
                        )
                    }
                    sent
                },
                onFailure = { error ->
                    val raw = error.message ?: syncText(OptioStringKey.SyncElementFailed)
                    val copy = if (current.type == OfflineSyncPayloadType.SALES_RECEIPT) describeSalesReceiptReplayError(error)
                    else describeSyncError(raw)
                    val nextRetryCount = current.retryCount + 1
                    val exhausted = nextRetryCount >= MAX_RETRY_ATTEMPTS
                    val salesReplayIdentity = current.hasSalesReceiptReplayIdentity
                    val retryable = copy.retryable && (!exhausted || salesReplayIdentity)
                    val nextRetryAt = if (retryable) nextRetryTimestamp(nextRetryCount) else null
                    current.copy(
                        status = OfflineSyncStatus.FAILED,
                        retryCount = nextRetryCount,
                        nextRetryAt = nextRetryAt,
                        lastError = raw,
                        userMessage = copy.userMessage,
                        actionHint = if (exhausted && !salesReplayIdentity) {
                            // When an item is exhausted, the copy's hint is replaced by the
                            // exhausted-attempts hint, with the limit 5 filled in.
                            syncFormat(syncText(OptioStringKey.SyncRetryExhaustedHint), "attempts" to MAX_RETRY_ATTEMPTS.toString())
                        } else {
                            copy.actionHint
                        },
                        errorCategory = copy.category,
                        uploadProgressPercent = if (current.type == OfflineSyncPayloadType.PHOTO) 0 else current.uploadProgressPercent,
                        retryable = retryable,
                        updatedAt = getPlatformTimeMillis(),
                    ).also(::updateItem)
                },
            )
            // Telemetry is recorded only while the same session is active. It goes through the
            // session-bound API, with the duration measured from retryStartedAt.
            if (OptioCoreSessionStore.snapshot.value == snapshot) {
                MobileTelemetry.record(scopedApi, "mobile.sync.retry", area = "sync", metadata = mapOf(
                    "type" to current.type.name,
                    "status" to nextItem.status.name,
                    "retryCount" to nextItem.retryCount.toString(),
                    "retryable" to nextItem.retryable.toString(),
                ), durationMs = getPlatformTimeMillis() - retryStartedAt)
            }
            return nextItem
        }

        return try {
            // A type without a handler, or a handler whose payload is missing, yields null.
            val result: Result<Any?>? = when (current.type) {
                OfflineSyncPayloadType.MOVEMENT_DOCUMENT -> current.payload?.let { scopedApi.createMovementDocumentOnline(it) }
                OfflineSyncPayloadType.SALES_RECEIPT -> current.salesReceiptPayload?.let { scopedApi.createSalesReceiptOnline(it) }
                OfflineSyncPayloadType.VISIT -> current.visitPayload?.let { scopedApi.saveVisitOnline(it) }
                OfflineSyncPayloadType.TRADE_MARKETING -> current.tradeVisitPayload?.let { scopedApi.submitTradeVisit(it) }
                OfflineSyncPayloadType.COUNTERPARTY -> current.counterpartyPayload?.let { scopedApi.saveCounterpartyOnline(it) }
                OfflineSyncPayloadType.CLIENT_PAYMENT -> current.clientPaymentPayload?.let { scopedApi.saveClientPaymentOnline(it) }
                OfflineSyncPayloadType.CASH_OPERATION -> current.cashOperationPayload?.let { scopedApi.createCashOperationOnline(it) }
                // An order uses the request prepared under the lock. A conversion failure becomes
                // Result.failure without a network call.
                OfflineSyncPayloadType.ORDER -> prepared?.let { order ->
                    order.exceptionOrNull()?.let { Result.failure(it) }
                        ?: scopedApi.createMovementDocumentOnline(order.getOrThrow())
                }
                // Exceptions from the uploader are wrapped as failures. A wrapped cancellation is
                // then rethrown by applyTransferOutcome's first check.
                OfflineSyncPayloadType.PHOTO -> current.photoPayload?.let { photo ->
                    try {
                        visitPhotoUploader(scopedApi, photo)
                    } catch (error: Throwable) {
                        Result.failure(error)
                    }
                }
                else -> null
            }
            // A missing handler or payload ends the item as FAILED, non-retryable VALIDATION, with
            // the unsupported-item texts.
            if (result == null) {
                current.copy(
                    status = OfflineSyncStatus.FAILED,
                    lastError = syncText(OptioStringKey.SyncUnsupportedLastError),
                    userMessage = syncText(OptioStringKey.SyncUnsupportedUserMessage),
                    actionHint = syncText(OptioStringKey.SyncUnsupportedActionHint),
                    errorCategory = OfflineSyncErrorCategory.VALIDATION,
                    retryable = false,
                ).also(::updateItem)
            } else applyTransferOutcome(result)
        } finally {
            // Always runs with the pre-send copy, whether the item was sent, failed, cancelled or
            // threw, so it is never left in SENDING.
            recoverPendingTransfer(current)
        }
    }

    // Items still marked as sending after a transfer attempt are returned to a recoverable state.
    private fun recoverPendingTransfer(item: OfflineSyncItem) = withOfflineQueueLock {
        // Looks the item up by id and owner, because the stored copy may have changed since the
        // transfer began.
        val pendingItem = state.value.items.firstOrNull { it.id == item.id && it.owner == item.owner }
        // Only an item still SENDING or SYNCING is rebuilt, through recoverInterruptedTransfers on
        // a one-item state, with a fixed interruption message. Items already marked SENT or FAILED
        // are left as they are.
        if (pendingItem != null &&
            (pendingItem.status == OfflineSyncStatus.SENDING || pendingItem.status == OfflineSyncStatus.SYNCING)
        ) updateItem(
            recoverInterruptedTransfers(OfflineSyncState(items = listOf(pendingItem))).items.single().copy(
                lastError = "Transfer ended before confirmation",
                userMessage = "Отправка прервана до подтверждения результата.",
                updatedAt = getPlatformTimeMillis(),
            ),
        )
    }

    /**
     * Removes the current account's SENT items.
     */
    fun clearSent() = removeOwnedItems { it.status == OfflineSyncStatus.SENT }

    /**
     * Removes the current account's FAILED items that can no longer be retried.
     */
    fun clearBlockedFailures() = removeOwnedItems { it.status == OfflineSyncStatus.FAILED && !it.retryable }

    /**
     * Removes one item of the current account by id.
     */
    fun clearItem(id: String) = removeOwnedItems { it.id == id }

    /**
     * Records that the user kept a conflicting item locally. The item is stamped FAILED,
     * non-retryable and CONFLICT; an unknown id does nothing.
     */
    fun markConflictKeptLocal(id: String) = kz.torvelia.core.operations.withOfflineQueueLock {
        val owner = OfflineSyncOwner.current()
        val target = state.value.items.firstOrNull { it.id == id && it.belongsTo(owner) } ?: return@withOfflineQueueLock
        updateItem(target.copy(
            status = OfflineSyncStatus.FAILED,
            userMessage = syncText(OptioStringKey.SyncConflictKeptLocalMessage),
            actionHint = syncText(OptioStringKey.SyncConflictKeptLocalHint),
            errorCategory = OfflineSyncErrorCategory.CONFLICT,
            retryable = false,
            updatedAt = getPlatformTimeMillis(),
        ))
    }

    /**
     * Removes every item of the current account, subject to the reconciliation lock in
     * removeOwnedItems.
     */
    fun clearCurrentAccount() = removeOwnedItems { true }

    /**
     * Checks the first matching item of the current owner that requires durable reconciliation. A
     * sales receipt throws SalesReceiptReplayLockedException and an order throws
     * OrderReplayLockedException. Otherwise the matching items are removed.
     */
    private fun removeOwnedItems(predicate: (OfflineSyncItem) -> Boolean) = kz.torvelia.core.operations.withOfflineQueueLock {
        val targetOwner = OfflineSyncOwner.current()
        when (state.value.items.firstOrNull { it.belongsTo(targetOwner) && predicate(it) && it.requiresDurableReconciliation }?.type) {
            OfflineSyncPayloadType.SALES_RECEIPT -> throw SalesReceiptReplayLockedException()
            OfflineSyncPayloadType.ORDER -> throw OrderReplayLockedException()
            else -> setState(state.value.withoutOwnedItems(targetOwner, predicate))
        }
    }

    /**
     * Drops items of every owner but keeps the online flag and lastSyncAt. Because the list is
     * empty, setState clears the store.
     */
    internal fun clearAll() = kz.torvelia.core.operations.withOfflineQueueLock {
        setState(OfflineSyncState(isOnline = state.value.isOnline, lastSyncAt = state.value.lastSyncAt))
    }

    /**
     * Replaces a stored item matched on both id and owner, so items of different accounts stay
     * apart even when their ids are equal.
     */
    private fun updateItem(item: OfflineSyncItem) = kz.torvelia.core.operations.withOfflineQueueLock {
        setState(state.value.copy(items = state.value.items.map { if (it.id == item.id && it.owner == item.owner) item else it }))
    }

    /**
     * Saves before publishing, so observers never see a state the store lacks. An empty list
     * clears the store instead of saving it.
     */
    private fun setState(next: OfflineSyncState) = kz.torvelia.core.operations.withOfflineQueueLock {
        if (next.items.isEmpty()) OfflineSyncStore.clear() else OfflineSyncStore.save(next)
        _state.value = next
    }

    /**
     * A missing nextRetryAt counts as due immediately.
     */
    private fun OfflineSyncItem.isRetryDue(now: Long): Boolean = nextRetryAt == null || nextRetryAt <= now

    /**
     * For example, retryCount 1 gives index 0 and a 15 s delay. Count 0 is coerced to index 0.
     * Count 7 gives index 6, past the end, so it uses the last 30-minute step.
     */
    private fun nextRetryTimestamp(retryCount: Int): Long {
        val index = (retryCount - 1).coerceAtLeast(0)
        val delay = retryBackoffMs.getOrElse(index) { retryBackoffMs.last() }
        return getPlatformTimeMillis() + delay
    }

    /**
     * Classifies a sales receipt send failure by exception type and HTTP status first, using the
     * message-based copy only for its texts or as a fallback.
     */
    private fun describeSalesReceiptReplayError(error: Throwable): OfflineSyncErrorCopy {
        val base = describeSyncError(error.message.orEmpty())
        // An expired session is final for sales receipts: SESSION category, not retryable.
        if (error is OptioSessionExpiredException) {
            return base.copy(category = OfflineSyncErrorCategory.SESSION, retryable = false)
        }
        return when (val status = (error as? BackendApiException)?.details?.statusCode) {
            // A backend exception without a status counts as a retryable network failure. Any
            // other exception is retryable only if errorCategoryIsSalesTransportFailure accepts
            // its described category.
            null -> if (error is BackendApiException) {
                base.copy(category = OfflineSyncErrorCategory.NETWORK, retryable = true)
            } else {
                base.copy(retryable = errorCategoryIsSalesTransportFailure(base))
            }
            // 408 is retried as NETWORK, while 429 and statuses of 500 or above are retried as
            // SERVER.
            408 -> base.copy(category = OfflineSyncErrorCategory.NETWORK, retryable = true)
            429 -> base.copy(category = OfflineSyncErrorCategory.SERVER, retryable = true)
            in 500..Int.MAX_VALUE -> base.copy(category = OfflineSyncErrorCategory.SERVER, retryable = true)
            in 400..499 -> base.copy(
                retryable = false,
                category = when (status) {
                    401 -> OfflineSyncErrorCategory.SESSION
                    403 -> OfflineSyncErrorCategory.ACCESS
                    409 -> OfflineSyncErrorCategory.CONFLICT
                    else -> OfflineSyncErrorCategory.VALIDATION
                },
            )
            else -> base.copy(retryable = errorCategoryIsSalesTransportFailure(base))
        }
    }
}

/*
 * Decides which offline sync queue items still need server reconciliation or may be replayed, and
 * builds request bodies from their stored payloads. recoverInterruptedTransfers handles items left
 * in SENDING or SYNCING, moving each to FAILED (replayable) or BLOCKED (conflict) depending on
 * whether it carries a replay identity and an owner. blockUnsafeMovementReplay and
 * blockUnsafeSalesReceiptReplay run the same identity test on single items and return null when
 * nothing needs to change. Photo payloads pass through the no-argument toVisitMediaUploadRequest,
 * which resolves data, content type and name and then delegates to the overload that builds the
 * request. A LocalOrder becomes a SALE movement document, with localized messages produced by
 * syncText and syncFormat.
 */

/**
 * A declared or data-URI content type is accepted only if it is in this set; otherwise the type is
 * guessed from the name, which also yields only one of these three.
 */
val supportedOfflinePhotoContentTypes = setOf("image/jpeg", "image/png", "image/webp")

/**
 * Only NETWORK and SERVER count; CONFLICT or any other category returns false.
 */
internal fun errorCategoryIsSalesTransportFailure(copy: OfflineSyncErrorCopy): Boolean =
    copy.category == OfflineSyncErrorCategory.NETWORK || copy.category == OfflineSyncErrorCategory.SERVER

/**
 * An unsent order needs reconciling only if it holds a payload, has been retried at least once, or
 * is in flight; a PENDING order with a null payload and zero retries returns false.
 */
val OfflineSyncItem.requiresOrderReconciliation: Boolean
    get() = type == OfflineSyncPayloadType.ORDER && status != OfflineSyncStatus.SENT && (
        payload != null || retryCount > 0 || status == OfflineSyncStatus.SENDING || status == OfflineSyncStatus.SYNCING
        )

val OfflineSyncItem.requiresSalesReceiptReconciliation: Boolean
    get() = type == OfflineSyncPayloadType.SALES_RECEIPT && status != OfflineSyncStatus.SENT && salesReceiptPayload != null

val OfflineSyncItem.requiresDurableReconciliation: Boolean
    get() = requiresOrderReconciliation || requiresSalesReceiptReconciliation

/**
 * The key is trimmed before the length check, so "  abc  " counts as 3 characters and passes; a
 * null payload or key gives a null length, which is not in 1..200, so the result is false.
 */
internal val OfflineSyncItem.hasSalesReceiptReplayIdentity: Boolean
    get() = type == OfflineSyncPayloadType.SALES_RECEIPT && salesReceiptPayload?.idempotencyKey?.trim()?.length in 1..200

/**
 * CONFLICT excludes an item even when it is PENDING or FAILED, so receipts that recovery marked as
 * BLOCKED/CONFLICT cannot be retried through this check.
 */
val OfflineSyncItem.canManuallyRetrySalesReceipt: Boolean
    get() = type == OfflineSyncPayloadType.SALES_RECEIPT &&
        (status == OfflineSyncStatus.PENDING || status == OfflineSyncStatus.FAILED) &&
        errorCategory != OfflineSyncErrorCategory.CONFLICT &&
        hasSalesReceiptReplayIdentity

/**
 * Items not in SENDING or SYNCING pass through unchanged; the rest are rewritten without a timer,
 * so they never retry automatically.
 */
fun recoverInterruptedTransfers(state: OfflineSyncState): OfflineSyncState =
    state.copy(items = state.items.map { item ->
        if (item.status != OfflineSyncStatus.SENDING && item.status != OfflineSyncStatus.SYNCING) return@map item
        // The replay identity is the value each payload type carries so that a repeated send can
        // be matched to the first one.
        val hasReplayIdentity = when (item.type) {
            OfflineSyncPayloadType.ORDER -> item.orderPayload?.id?.isNotBlank() == true
            OfflineSyncPayloadType.MOVEMENT_DOCUMENT -> item.payload?.number?.isNotBlank() == true
            OfflineSyncPayloadType.SALES_RECEIPT -> item.hasSalesReceiptReplayIdentity
            // The key length is checked untrimmed, within 8..128, and must equal the item id; a
            // null payload makes the let yield null, which is not true, so the result is false.
            OfflineSyncPayloadType.TRADE_MARKETING -> item.tradeVisitPayload?.let { payload ->
                payload.visitId.isNotBlank() &&
                    payload.idempotencyKey.length in 8..128 &&
                    item.id == payload.idempotencyKey
            } == true
            else -> false
        }
        // Sales receipts skip the retryable flag, while every other type also needs retryable set;
        // in all cases the owner must be non-null with non-blank user and organization ids.
        val canReplay = hasReplayIdentity && (
            item.retryable || item.type == OfflineSyncPayloadType.SALES_RECEIPT
        ) && item.owner?.let { owner ->
            owner.userId.isNotBlank() && owner.organizationId.isNotBlank()
        } == true
        // Replayable items become FAILED with the NETWORK category, so
        // errorCategoryIsSalesTransportFailure treats them as transport failures; all others
        // become BLOCKED with CONFLICT.
        val status = if (canReplay) OfflineSyncStatus.FAILED else OfflineSyncStatus.BLOCKED
        val category = if (canReplay) OfflineSyncErrorCategory.NETWORK else OfflineSyncErrorCategory.CONFLICT
        item.copy(
            status = status,
            nextRetryAt = null,
            lastError = "Previous process stopped before transfer confirmation",
            userMessage = "Приложение закрылось до подтверждения отправки.",
            actionHint = when {
                // The branches are checked in order: non-replayable items get the reconciliation
                // text first, then trade marketing gets the key text, and every other type gets
                // the document-number text.
                !canReplay -> "Нужна сверка с сервером перед повтором. Первая отправка могла пройти."
                item.type == OfflineSyncPayloadType.TRADE_MARKETING ->
                    "Повтор отправит сохранённый отчёт с прежним ключом."
                else -> "Повтор будет выполнен с прежним номером документа."
            },
            errorCategory = category,
            retryable = canReplay
        )
    })

/**
 * A movement document whose saved payload has no operation number cannot be
 * replayed safely: the first transfer may have gone through, and a replay could
 * create a second document. Keep it blocked for manual reconciliation instead.
 */
fun OfflineSyncItem.blockUnsafeMovementReplay(): OfflineSyncItem? {
    // Null means the check does not apply, either because the item is another type or because the
    // movement already has a non-blank number.
    if (type != OfflineSyncPayloadType.MOVEMENT_DOCUMENT) return null
    return if (payload?.number?.isNotBlank() != true) copy(
        status = OfflineSyncStatus.BLOCKED,
        lastError = "Movement replay blocked: original request identity is missing",
        userMessage = "Повтор остановлен: у сохранённого документа нет номера операции.",
        actionHint = "Проверьте документы на сервере и обратитесь в поддержку. Не создавайте повторный документ до сверки: первая отправка могла пройти.",
        errorCategory = OfflineSyncErrorCategory.CONFLICT,
        retryable = false,
        nextRetryAt = null,
        updatedAt = getPlatformTimeMillis()
    ) else null
}

fun OfflineSyncItem.blockUnsafeSalesReceiptReplay(): OfflineSyncItem? {
    // Null is returned both for other types and for receipts whose key passes
    // hasSalesReceiptReplayIdentity.
    if (type != OfflineSyncPayloadType.SALES_RECEIPT || hasSalesReceiptReplayIdentity) return null
    return copy(
        status = OfflineSyncStatus.BLOCKED,
        lastError = "Sales receipt replay blocked: idempotency identity is missing or invalid",
        userMessage = "Повтор продажи остановлен: у сохранённого чека нет корректного ключа операции.",
        actionHint = "Сверьте чеки на сервере и обратитесь в поддержку. Не создавайте повторную продажу: первая отправка могла пройти.",
        errorCategory = OfflineSyncErrorCategory.CONFLICT,
        retryable = false,
        nextRetryAt = null,
        updatedAt = getPlatformTimeMillis()
    )
}

internal fun String.hasSupportedPhotoExtensionOrScheme(): Boolean {
    // The query string is cut off first, so "shot.JPG?v=2" becomes "shot.jpg" and passes the
    // suffix check.
    val normalized = lowercase().substringBefore('?')
    if (normalized.startsWith("data:image/")) return true
    // Content and ph URIs are accepted whatever their suffix, because they carry no file
    // extension.
    if (normalized.startsWith("content://") || normalized.startsWith("ph://")) return true
    // HEIC and HEIF names pass here, even though they are not in
    // supportedOfflinePhotoContentTypes.
    return normalized.endsWith(".jpg") ||
        normalized.endsWith(".jpeg") ||
        normalized.endsWith(".png") ||
        normalized.endsWith(".webp") ||
        normalized.endsWith(".heic") ||
        normalized.endsWith(".heif")
}

fun OperationOfflinePhotoPayload.toVisitMediaUploadRequest(): OperationVisitMediaUploadRequest {
    require(visitId.isNotBlank()) { "Visit id is required for photo upload replay" }
    // The data comes from base64Data, or else from localUri only if it is a data:image URI; any
    // other case throws IllegalStateException with the localized unavailable message.
    val encoded = base64Data.ifBlank {
        localUri.trim()
            .takeIf { it.startsWith("data:image/", ignoreCase = true) }
            ?: error(syncText(OptioStringKey.SyncPhotoUploadUnavailable))
    }
    // The content type is taken first from the declared mimeType, then from the data URI, then
    // from the name suffix.
    val declaredContentType = mimeType.trim()
        .lowercase()
        .takeIf { it in supportedOfflinePhotoContentTypes }
    // For "data:image/png;base64,AAAA" this yields "image/png"; raw base64 without "data:" gives
    // an empty string, which is not in the set, so the value is null.
    val dataUriContentType = encoded.substringAfter("data:", "")
        .substringBefore(";base64", "")
        .lowercase()
        .takeIf { it in supportedOfflinePhotoContentTypes }
    val contentType = declaredContentType
        ?: dataUriContentType
        ?: contentTypeFromPhotoName(fileName.ifBlank { localUri })
    // A non-blank fileName is used after trimming only; a title such as "Shelf #1" is sanitized to
    // "Shelf__1" and then becomes "Shelf__1.jpg" for JPEG.
    val fallbackName = fileName.trim().ifBlank {
        title.trim()
            .replace(Regex("[^A-Za-z0-9._-]"), "_")
            .take(80)
            .ifBlank { localMediaId.trim() }
            .ifBlank { "visit-photo" }
    }.ensurePhotoExtension(contentType)
    // A missing original size is sent as 0.
    return toVisitMediaUploadRequest(
        encodedData = encoded,
        contentType = contentType,
        preferredFileName = fallbackName,
        sizeBytes = originalSizeBytes ?: 0L
    )
}

/**
 * Builds a replay body from the given encoded data without mutating the queue item.
 */
fun OperationOfflinePhotoPayload.toVisitMediaUploadRequest(
    encodedData: String,
    contentType: String,
    preferredFileName: String,
    sizeBytes: Long
): OperationVisitMediaUploadRequest {
    // The checks are repeated here because this overload can also be called directly with other
    // encoded data.
    require(visitId.isNotBlank()) { "Visit id is required for photo upload replay" }
    require(encodedData.isNotBlank()) {
        syncText(OptioStringKey.SyncPhotoUploadUnavailable)
    }
    // A type outside the set is replaced by a guess from the preferred name, then fileName, then
    // localUri.
    val normalizedContentType = contentType.trim().lowercase()
        .takeIf { it in supportedOfflinePhotoContentTypes }
        ?: contentTypeFromPhotoName(preferredFileName.ifBlank { fileName.ifBlank { localUri } })
    // Sanitizing replaces '/' and '\\' with '_', and the name is cut to 80 characters before at
    // most a five-character extension is appended.
    val baseName = preferredFileName.trim()
        .ifBlank { fileName.trim() }
        .ifBlank { title.trim() }
        .replace(Regex("[^A-Za-z0-9._-]"), "_")
        .take(80)
        .ifBlank { localMediaId.trim() }
        .ifBlank { "visit-photo" }
        .ensurePhotoExtension(normalizedContentType)
    return OperationVisitMediaUploadRequest(
        fileName = baseName,
        contentType = normalizedContentType,
        base64Data = encodedData,
        sizeBytes = sizeBytes.coerceAtLeast(0L),
        checksumSha256 = checksumSha256.trim()
    )
}

/**
 * Any name that does not end in .png or .webp, including .heic or a name with no extension, maps
 * to image/jpeg.
 */
private fun contentTypeFromPhotoName(value: String): String {
    val normalized = value.lowercase().substringBefore('?')
    return when {
        normalized.endsWith(".png") -> "image/png"
        normalized.endsWith(".webp") -> "image/webp"
        else -> "image/jpeg"
    }
}

/**
 * Strips any path from the name and appends an extension matching the content
 * type when the name has none of the supported photo extensions.
 */
private fun String.ensurePhotoExtension(contentType: String): String {
    // For example, "dir/photo" with image/png becomes "photo.png", while "a\\b.JPG" becomes
    // "b.JPG" unchanged.
    val safeName = trim().substringAfterLast('/').substringAfterLast('\\').ifBlank { "visit-photo" }
    val lowerName = safeName.lowercase()
    if (lowerName.endsWith(".jpg") || lowerName.endsWith(".jpeg") ||
        lowerName.endsWith(".png") || lowerName.endsWith(".webp")
    ) {
        return safeName
    }
    // A name such as "x.heic" does not match, so it becomes "x.heic.jpg" for JPEG.
    val extension = when (contentType) {
        "image/png" -> "png"
        "image/webp" -> "webp"
        else -> "jpg"
    }
    return "$safeName.$extension"
}

fun LocalOrder.toMovementDocumentRequest(): OperationCreateMovementDocumentRequest {
    // Every validation failure throws IllegalArgumentException with localized text, and the lines
    // are checked in order, so only the first bad line is reported, with its 1-based number.
    if (lines.isEmpty()) throw IllegalArgumentException(syncText(OptioStringKey.SyncOfflineOrderNoLines))
    val normalizedWarehouseId = warehouseId?.trim().orEmpty()
    // Only the text before the first " · " is kept, so "Main · North" becomes "Main".
    val normalizedWarehouseName = warehouseName.trim().substringBefore(" · ").trim()
    val normalizedCounterpartyId = counterpartyId.trim()
    val normalizedCounterpartyName = clientName.trim()
    val normalizedDocumentDate = documentDate.trim()
    if (normalizedCounterpartyName.isBlank()) throw IllegalArgumentException(syncText(OptioStringKey.OrderValidationClient))
    if (normalizedDocumentDate.isBlank()) throw IllegalArgumentException(syncText(OptioStringKey.OrderValidationDeliveryDate))
    val itemDtos = lines.mapIndexed { index, line ->
        val productId = line.productId.trim()
        val productName = line.productName.trim()
        val lineNumber = (index + 1).toString()
        if (productId.isBlank()) throw IllegalArgumentException(syncText(OptioStringKey.SyncOfflineOrderLineNoProductId).syncFormat("line" to lineNumber))
        if (productName.isBlank()) throw IllegalArgumentException(syncText(OptioStringKey.SyncOfflineOrderLineNoProductName).syncFormat("line" to lineNumber))
        // The condition is written as a negation, so NaN is rejected along with zero and negative
        // quantities.
        if (!(line.quantity > 0.0)) {
            throw IllegalArgumentException(syncText(OptioStringKey.SyncOfflineOrderLineInvalidQuantity).syncFormat("line" to lineNumber))
        }
        OperationMovementDocumentItemDto(
            productId = productId,
            productName = productName,
            quantity = line.quantity,
            priceTenge = line.priceTenge,
            amountTenge = line.amountTenge
        )
    }
    // The order id becomes the document number, and a blank warehouse id or counterparty id is
    // sent as null.
    return OperationCreateMovementDocumentRequest(
        type = "SALE",
        number = id,
        status = "NEW",
        warehouseId = normalizedWarehouseId.ifBlank { null },
        warehouseName = normalizedWarehouseName,
        counterpartyId = normalizedCounterpartyId.ifBlank { null },
        counterpartyName = normalizedCounterpartyName,
        sourceVisitId = sourceVisitId.trim(),
        documentDate = normalizedDocumentDate,
        comment = buildString {
            // The comment starts with a localized header and then adds one line for each non-blank
            // field; the fields are tested untrimmed and appended trimmed.
            append(syncText(OptioStringKey.SyncOfflineOrderReplay))
            if (organizationId.isNotBlank()) append("\norganizationId: ").append(organizationId.trim())
            if (branchId.isNotBlank()) append("\nbranchId: ").append(branchId.trim())
            if (branchName.isNotBlank()) append("\nbranchName: ").append(branchName.trim())
            if (sourceVisitId.isNotBlank()) append("\nsourceVisitId: ").append(sourceVisitId.trim())
            if (routeId.isNotBlank()) append("\nrouteId: ").append(routeId.trim())
            if (employeeId.isNotBlank()) append("\nemployeeId: ").append(employeeId.trim())
            if (source.isNotBlank()) append("\nsource: ").append(source.trim())
            if (offlineOperationId.isNotBlank()) append("\nofflineOperationId: ").append(offlineOperationId.trim())
            // Manager, payment and comment go through localized templates with a {value}
            // placeholder and are inserted without trimming.
            if (manager.isNotBlank()) append("\n").append(
                syncText(OptioStringKey.SyncOfflineOrderReplayManager).syncFormat("value" to manager)
            )
            if (paymentType.isNotBlank()) append("\n").append(
                syncText(OptioStringKey.SyncOfflineOrderReplayPayment).syncFormat("value" to paymentType)
            )
            if (comment.isNotBlank()) append("\n").append(
                syncText(OptioStringKey.SyncOfflineOrderReplayComment).syncFormat("value" to comment)
            )
        },
        items = itemDtos
    )
}

/**
 * Non-blank parts are joined with " · ", so id "A1", client "Shop", no warehouse and two lines
 * give "A1 · Shop · " followed by the positions text.
 */
internal fun LocalOrder.offlineSyncTitle(): String = listOfNotNull(
    id.trim().ifBlank { null },
    clientName.trim().ifBlank { null },
    warehouseName.trim().ifBlank { warehouseId?.trim()?.ifBlank { null } },
    lines.size.takeIf { it > 0 }?.let {
        syncText(OptioStringKey.OrderCartPositions).syncFormat("count" to it.toString())
    }
).joinToString(" · ").ifBlank { syncText(OptioStringKey.SyncTypeMovementDocument) }

internal fun syncText(key: OptioStringKey): String = OptioStrings.t(key)

internal fun String.syncFormat(vararg values: Pair<String, String>): String =
    values.fold(this) { current, (name, value) -> current.replace("{$name}", value) }

@JvmName("syncFormatOf") internal fun syncFormat(template: String, vararg values: Pair<String, String>): String = template.syncFormat(*values)
