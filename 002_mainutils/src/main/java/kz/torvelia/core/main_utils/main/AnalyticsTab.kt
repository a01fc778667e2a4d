/*
 * Lists the analytics tabs and gives each a display title through localizedUiText, which gets the
 * same label in four languages.
 */
package kz.torvelia.core.main_utils.main

import kz.torvelia.core.i18n.localizedUiText

enum class AnalyticsTab {
  Plans,
  Team,
  Inventory,
  Customers,
  Categories,
  Channels,
  Debt;

  /**
   * The when covers every entry with no else, so a new tab will not compile until it gets a title
   * here.
   */
  fun title(): String = when (this) {
    Plans -> localizedUiText("План-факт", "Жоспар-факт", "Targets vs actuals", "Plan ve gerçekleşen")
    Team -> localizedUiText("Сотрудники", "Қызметкерлер", "Employees", "Çalışanlar")
    Inventory -> localizedUiText("Запасы", "Қорлар", "Inventory", "Stok")
    Customers -> localizedUiText("Клиенты", "Клиенттер", "Customers", "Müşteriler")
    Categories -> localizedUiText("Категории", "Санаттар", "Categories", "Kategoriler")
    Channels -> localizedUiText("Каналы", "Арналар", "Channels", "Kanallar")
    Debt -> localizedUiText("Просрочка", "Мерзімі өткен борыш", "Overdue debt", "Vadesi geçmiş borç")
  }
}
