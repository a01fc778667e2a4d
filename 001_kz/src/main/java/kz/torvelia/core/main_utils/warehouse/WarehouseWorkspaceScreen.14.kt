/*
 * Private helpers for the warehouse screen's text. One maps a tab to a document type key. One
 * swaps a fixed set of Russian labels for their localized forms through localizedUiText. Two
 * format numbers and money amounts. The helpers share no state and can be called in any order.
 */
package kz.torvelia.core.main_utils.warehouse

import kz.torvelia.core.i18n.localizedUiText

internal fun WarehouseTab.documentTypeKey(): String = when (this) {
    // Warehouses and Balances are the only tabs that share one result, the empty string. Every
    // document tab gets its own uppercase key, so two document tabs never collide.
    WarehouseTab.Warehouses, WarehouseTab.Balances -> ""
    WarehouseTab.GoodsIn -> "GOODS_IN"
    WarehouseTab.Returns -> "RETURNS"
    WarehouseTab.WriteOffs -> "WRITE_OFF"
    WarehouseTab.Inventory -> "INVENTORY"
    WarehouseTab.InitialBalances -> "INITIAL_BALANCE"
}

// Translates known Russian UI strings; any other value is returned unchanged.
internal fun warehouseUiText(value: String): String {
    // Matching is exact on the Russian text. Any change in wording or punctuation, even the single
    // ellipsis character in "Обновление…", falls through to the else branch and is shown
    // untranslated. Each branch passes its four variants in the same language order.
    return when (value) {
        "Данные актуальны" -> localizedUiText(
            "Данные актуальны",
            "Деректер өзекті",
            "Data is up to date",
            "Veriler güncel",
        )
        "Запасы" -> localizedUiText(
            "Запасы",
            "Қорлар",
            "Inventory",
            "Stok",
        )
        "в текущей выборке" -> localizedUiText(
            "в текущей выборке",
            "ағымдағы таңдауда",
            "in the current selection",
            "mevcut seçimde",
        )
        "Стоимость запасов" -> localizedUiText(
            "Стоимость запасов",
            "Қорлар құны",
            "Inventory value",
            "Stok değeri",
        )
        "Товарные позиции" -> localizedUiText(
            "Товарные позиции",
            "Тауар позициялары",
            "Product items",
            "Ürün kalemleri",
        )
        "по средней себестоимости" -> localizedUiText(
            "по средней себестоимости",
            "орташа өзіндік құн бойынша",
            "at average cost",
            "ortalama maliyete göre",
        )
        "Склады" -> localizedUiText(
            "Склады",
            "Қоймалар",
            "Warehouses",
            "Depolar",
        )
        "Обновление…" -> localizedUiText(
            "Обновление…",
            "Жаңартылуда…",
            "Updating…",
            "Güncelleniyor…",
        )
        "Документы" -> localizedUiText(
            "Документы",
            "Құжаттар",
            "Documents",
            "Belgeler",
        )
        "Укажи название склада, затем нажми «Создать склад»." -> localizedUiText(
            "Укажи название склада, затем нажми «Создать склад».",
            "Қойма атауын көрсетіп, «Қойма құру» түймесін басыңыз.",
            "Enter a warehouse name, then select “Create warehouse”.",
            "Depo adını girin, ardından “Depo oluştur” seçeneğine basın.",
        )
        else -> value
    }
}

/**
 * Whole values drop the fraction: 12.0 % 1.0 is 0.0, so it prints "12". A value like 12.5 keeps
 * Double's own form, "12.5".
 */
internal fun Double.toCleanString(): String = if (this % 1.0 == 0.0) toLong().toString() else toString()

// Groups the digits in threes from the right and appends the tenge sign.
internal fun Long.toMoney(): String = "${toString().reversed().chunked(3).joinToString(" ").reversed()} ₸"
