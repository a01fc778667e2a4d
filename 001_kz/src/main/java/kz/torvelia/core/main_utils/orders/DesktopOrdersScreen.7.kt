/*
 * Turns locally stored and server-side orders into searchable, filterable lists and user-facing
 * sync messages. Server movement documents become LocalOrder values through toLocalOrder. Screens
 * then narrow them with matchesSearch and matchesFilters, which share the "Все" sentinel.
 * distinctOptionsBy supplies the dropdown values, and the preset helpers supply ready-made and
 * auto-titled filter combinations.
 */
package kz.torvelia.core.main_utils.orders

import kz.torvelia.core.getPlatformTimeMillis
import kz.torvelia.core.i18n.OptioStringKey
import kz.torvelia.core.i18n.OptioStrings
import kz.torvelia.core.main_utils.orders.components.OrderFilterState
import kz.torvelia.core.main_utils.orders.components.OrderPeriodFilter
import kz.torvelia.core.main_utils.orders.components.SavedOrderFilterPreset
import kz.torvelia.core.operations.OfflineSyncItem
import kz.torvelia.core.operations.OfflineSyncStatus
import kz.torvelia.core.operations.OperationMovementDocumentDto
import kz.torvelia.core.utils.model.LocalOrder
import kz.torvelia.core.utils.model.LocalOrderLine

/**
 * Returns the delay until the next 06:00 in day-aligned epoch time. At 05:00 it returns 3,600,000;
 * at 07:00 it rolls over a day and returns 82,800,000. At exactly 06:00 the >= check yields a full
 * 86,400,000 rather than zero.
 */
fun getMillisUntilSixAM(): Long {
    val now = getPlatformTimeMillis()
    val oneDay = 24 * 60 * 60 * 1000L
    val startOfToday = now - (now % oneDay)
    // Note: Basic UTC assumption
    var targetTime = startOfToday + (6 * 60 * 60 * 1000L)

    if (now >= targetTime) {
        targetTime += oneDay
    }
    return targetTime - now
}

/**
 * Prepends the "Все" option so an empty order list still yields a one-item list. Values are
 * trimmed before blanks are dropped and duplicates removed, so " A" and "A" collapse into one
 * entry.
 */
internal fun List<LocalOrder>.distinctOptionsBy(selector: (LocalOrder) -> String): List<String> = listOf("Все") +
    map(selector)
        .map { it.trim() }
        .filter { it.isNotBlank() }
        .distinct()
        .sorted()

/**
 * Fixed ids keep these built-in presets stable and distinguishable from user-saved ones. Each
 * preset sets only the one filter it names.
 */
internal fun defaultOrderFilterPresets(): List<SavedOrderFilterPreset> {
    return listOf(
        SavedOrderFilterPreset(
            id = "orders-default-today",
            title = "Сегодня",
            searchQuery = "",
            filters = OrderFilterState(period = OrderPeriodFilter.TODAY)
        ),
        SavedOrderFilterPreset(
            id = "orders-default-with-products",
            title = "С товарами",
            searchQuery = "",
            filters = OrderFilterState(withLinesOnly = true)
        ),
        SavedOrderFilterPreset(
            id = "orders-default-month",
            title = "30 дней",
            searchQuery = "",
            filters = OrderFilterState(period = OrderPeriodFilter.MONTH)
        )
    )
}

/**
 * A blank or whitespace-only query matches every order. Otherwise any single field, line product
 * name or SKU, or dynamic field id, label or value containing the trimmed query, ignoring case, is
 * enough. A null warehouseId never matches.
 */
private fun LocalOrder.matchesSearch(query: String): Boolean {
    val normalizedQuery = query.trim()
    if (normalizedQuery.isBlank()) return true
    return clientName.contains(normalizedQuery, ignoreCase = true) ||
        id.contains(normalizedQuery, ignoreCase = true) ||
        manager.contains(normalizedQuery, ignoreCase = true) ||
        status.contains(normalizedQuery, ignoreCase = true) ||
        paymentType.contains(normalizedQuery, ignoreCase = true) ||
        warehouseId?.contains(normalizedQuery, ignoreCase = true) == true ||
        warehouseName.contains(normalizedQuery, ignoreCase = true) ||
        serverDocumentId.contains(normalizedQuery, ignoreCase = true) ||
        serverDocumentNumber.contains(normalizedQuery, ignoreCase = true) ||
        documentDate.contains(normalizedQuery, ignoreCase = true) ||
        comment.contains(normalizedQuery, ignoreCase = true) ||
        lines.any { line ->
            line.productName.contains(normalizedQuery, ignoreCase = true) ||
                line.sku.contains(normalizedQuery, ignoreCase = true)
        } ||
        dynamicFields.any { field -> field.id.contains(normalizedQuery, ignoreCase = true) || field.label.contains(normalizedQuery, ignoreCase = true) || field.value.contains(normalizedQuery, ignoreCase = true) }
}

/**
 * "Все" disables a text filter; other values must equal the order's field, ignoring case. WEEK and
 * MONTH are rolling windows back from now, so MONTH at now=40 days keeps orders dated 10 days or
 * later. TODAY starts at the day boundary computed by startOfLocalDayMillis.
 */
private fun LocalOrder.matchesFilters(filters: OrderFilterState, now: Long): Boolean {
    if (filters.status != "Все" && !status.equals(filters.status, ignoreCase = true)) return false
    if (filters.paymentType != "Все" && !paymentType.equals(filters.paymentType, ignoreCase = true)) return false
    if (filters.manager != "Все" && !manager.equals(filters.manager, ignoreCase = true)) return false
    if (filters.withLinesOnly && lines.isEmpty()) return false
    return when (filters.period) {
        OrderPeriodFilter.ALL -> true
        OrderPeriodFilter.TODAY -> date >= now.startOfLocalDayMillis()
        OrderPeriodFilter.WEEK -> date >= now - 7L * 24L * 60L * 60L * 1000L
        OrderPeriodFilter.MONTH -> date >= now - 30L * 24L * 60L * 60L * 1000L
    }
}

/**
 * Parts follow a fixed order joined by " · ". For example, query "milk" plus status "New" and
 * withLinesOnly gives "Поиск: milk · New · с товарами". With nothing set, index 3 gives "Фильтр
 * 3".
 */
internal fun buildOrderFilterPresetTitle(searchQuery: String, filters: OrderFilterState, index: Int): String {
    val parts = buildList {
        searchQuery.trim().takeIf { it.isNotBlank() }?.let { add("Поиск: ${it.take(16)}") }
        if (filters.status != "Все") add(filters.status)
        if (filters.period != OrderPeriodFilter.ALL) add(filters.period.title)
        if (filters.paymentType != "Все") add(filters.paymentType)
        if (filters.manager != "Все") add(filters.manager.take(16))
        if (filters.withLinesOnly) add("с товарами")
    }
    return parts.joinToString(" · ").ifBlank { "Фильтр $index" }
}

/**
 * Truncates to the start of the 24-hour block containing this timestamp, so 1.5 days becomes 1
 * day.
 */
private fun Long.startOfLocalDayMillis(): Long = this - (this % (24L * 60L * 60L * 1000L))

/**
 * The visible id prefers the document number and falls back to the server id. Both values are also
 * kept as serverDocumentNumber and serverDocumentId so search finds either one. The manager column
 * shows the warehouse name, and the payment type is always the sale-document label.
 */
internal fun OperationMovementDocumentDto.toLocalOrder(): LocalOrder {
    val historyId = number.ifBlank { id }
    return LocalOrder(
        id = historyId,
        clientName = counterpartyName.ifBlank { OptioStrings.t(OptioStringKey.OrderCounterpartyMissing) },
        amount = amountTenge,
        date = createdAt,
        status = status,
        manager = warehouseName.ifBlank { OptioStrings.t(OptioStringKey.OrderDefaultManager) },
        paymentType = OptioStrings.t(OptioStringKey.OrderPaymentDocumentSale),
        organizationId = organizationId,
        counterpartyId = counterpartyId.orEmpty(),
        sourceVisitId = sourceVisitId,
        orderChannel = orderChannel.orEmpty(),
        warehouseId = warehouseId,
        warehouseName = warehouseName,
        documentDate = documentDate,
        comment = comment,
        lines = items.map { item ->
            LocalOrderLine(
                productId = item.productId.orEmpty(),
                productName = item.productName,
                quantity = item.quantity,
                priceTenge = item.priceTenge,
                amountTenge = item.amountTenge.takeIf { it > 0L } ?: kotlin.math.round(item.quantity * 1000).toLong() * item.priceTenge / 1000,
                comment = item.comment
            )
        },
        serverDocumentId = id,
        serverDocumentNumber = number
    )
}

/**
 * A missing sync item means the order exists only locally. The three in-progress states share the
 * queued message, and the three error-like states defer to buildOrderSyncFailureMessage.
 */
fun OfflineSyncItem?.toOrderSyncMessage(orderId: String): String = when (this?.status) {
    null -> orderMessage(OptioStringKey.OrderSyncSavedLocalMessage, orderId)
    OfflineSyncStatus.PENDING,
    OfflineSyncStatus.READY_TO_SEND,
    OfflineSyncStatus.SYNCING -> orderMessage(OptioStringKey.OrderSyncQueuedMessage, orderId)
    OfflineSyncStatus.SENT -> orderMessage(OptioStringKey.OrderSyncSentMessage, orderId)
    OfflineSyncStatus.FAILED,
    OfflineSyncStatus.CONFLICT,
    OfflineSyncStatus.NEEDS_REVIEW -> this.buildOrderSyncFailureMessage(orderId)
}
