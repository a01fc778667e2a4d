/*
 * Lists navigation section and screen names of the retail outlet menu; retailNavigationText gives
 * each its text in the current language.
 */
package kz.torvelia.core.presentation

import kz.torvelia.core.i18n.localizedUiText

internal enum class RetailNavigationText {
    Overview,
    Sales,
    ProductsAndStock,
    Clients,
    Finance,
    Management,
    Administration,

    Dashboard,
    Products,
    Stocks,
    SalesHistory,
    Warehouse,
    Suppliers,
    Employees,
    Access,
    Reports,
    Integrations,
    ImportExport,
    Settings,
}

internal fun retailNavigationText(key: RetailNavigationText): String = when (key) {
    RetailNavigationText.Overview -> localizedUiText("Обзор", "Шолу", "Overview", "Genel bakış")
    RetailNavigationText.Sales -> localizedUiText("Продажи", "Сатылымдар", "Sales", "Satışlar")
    RetailNavigationText.ProductsAndStock -> localizedUiText("Товары и склад", "Тауарлар мен қойма", "Products and stock", "Ürünler ve stok")
    RetailNavigationText.Clients -> localizedUiText("Контрагенты", "Контрагенттер", "Counterparties", "İş ortakları")
    RetailNavigationText.Finance -> localizedUiText("Финансы", "Қаржы", "Finance", "Finans")
    RetailNavigationText.Management -> localizedUiText("Управление", "Басқару", "Management", "Yönetim")
    RetailNavigationText.Administration -> localizedUiText("Администрирование", "Әкімшілендіру", "Administration", "Sistem yönetimi")
    RetailNavigationText.Dashboard -> localizedUiText("Дашборд", "Дашборд", "Dashboard", "Gösterge paneli")
    RetailNavigationText.Products -> localizedUiText("Товары", "Тауарлар", "Products", "Ürünler")
    RetailNavigationText.Stocks -> localizedUiText("Остатки", "Қалдықтар", "Stock", "Stok")
    RetailNavigationText.SalesHistory -> localizedUiText("История продаж", "Сатылым тарихы", "Sales history", "Satış geçmişi")
    RetailNavigationText.Warehouse -> localizedUiText("Склад", "Қойма", "Warehouse", "Depo")
    RetailNavigationText.Suppliers -> localizedUiText("Поставщики", "Жеткізушілер", "Suppliers", "Tedarikçiler")
    RetailNavigationText.Employees -> localizedUiText("Сотрудники", "Қызметкерлер", "Employees", "Çalışanlar")
    RetailNavigationText.Access -> localizedUiText("Доступ", "Қолжетімділік", "Access", "Erişim")
    RetailNavigationText.Reports -> localizedUiText("Отчёты", "Есептер", "Reports", "Raporlar")
    RetailNavigationText.Integrations -> localizedUiText("Интеграции", "Интеграциялар", "Integrations", "Entegrasyonlar")
    RetailNavigationText.ImportExport -> localizedUiText("Импорт и экспорт", "Импорт және экспорт", "Import and export", "İçe ve dışa aktarma")
    RetailNavigationText.Settings -> localizedUiText("Настройки", "Баптаулар", "Settings", "Ayarlar")
}
