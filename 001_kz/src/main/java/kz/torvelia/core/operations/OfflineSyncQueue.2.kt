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
package kz.torvelia.core.operations

import kz.torvelia.core.getPlatformTimeMillis
import kz.torvelia.core.i18n.OptioStringKey
import kz.torvelia.core.i18n.OptioStrings
import kz.torvelia.core.utils.model.LocalOrder

/**
 * A declared or data-URI content type is accepted only if it is in this set; otherwise the type is
 * guessed from the name, which also yields only one of these three.
 */
val supportedOfflinePhotoContentTypes = setOf("image/jpeg", "image/png", "image/webp")

/**
 * Only NETWORK and SERVER count; CONFLICT or any other category returns false.
 */
internal fun OfflineSyncErrorCopy.errorCategoryIsSalesTransportFailure(): Boolean =
    category == OfflineSyncErrorCategory.NETWORK || category == OfflineSyncErrorCategory.SERVER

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
fun OfflineSyncState.recoverInterruptedTransfers(): OfflineSyncState =
    copy(items = items.map { item ->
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
            userAction = when {
                // The branches are checked in order: non-replayable items get the reconciliation
                // text first, then trade marketing gets the key text, and every other type gets
                // the document-number text.
                !canReplay -> "Нужна сверка с сервером перед повтором. Первая отправка могла пройти."
                item.type == OfflineSyncPayloadType.TRADE_MARKETING ->
                    "Повтор отправит сохранённый отчёт с прежним ключом."
                else -> "Повтор будет выполнен с прежним номером документа."
            },
            errorCategory = category,
            httpStatus = null,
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
        userAction = "Проверьте документы на сервере и обратитесь в поддержку. Не создавайте повторный документ до сверки: первая отправка могла пройти.",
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
        userAction = "Сверьте чеки на сервере и обратитесь в поддержку. Не создавайте повторную продажу: первая отправка могла пройти.",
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
        dataBase64 = encodedData,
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
            amountTenge = line.amountTenge,
            sku = line.sku.trim()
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
        note = buildString {
            // The note starts with a localized header and then adds one line for each non-blank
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
