/*
 * Pairs a preset title with a set of column ids, which may be null (every column). The orders
 * screen's "more" menu picks one of orderColumnPresets for the orders table.
 */
package kz.torvelia.core.main_utils.orders.components

import kz.torvelia.core.i18n.localizedUiText

internal data class OrderColumnPreset(
    val title: String,
    val columnIds: Set<String>?,
)

/** The columns the table shows by default, then every column. */
internal fun orderColumnPresets(): List<OrderColumnPreset> = listOf(
    OrderColumnPreset(
        localizedUiText("Основные колонки", "Негізгі бағандар", "Main columns", "Ana sütunlar"),
        setOf("id", "client", "workspace", "amount", "paid", "remaining", "status", "paymentType"),
    ),
    OrderColumnPreset(localizedUiText("Все колонки", "Барлық бағандар", "All columns", "Tüm sütunlar"), null),
)
