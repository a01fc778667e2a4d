/*
 * Names the pieces of text on distributor screens, one constant per label, title or message. The
 * enum holds no text itself, so any lookup keyed by it has to handle each constant.
 */
package kz.torvelia.core.presentation

import kz.torvelia.core.i18n.localizedUiText

/**
 * Being internal, these keys can be used only inside this module.
 */
internal enum class DistributorText {
    AccessRoles,
    Administration,
    Cancel,
    CollectPayment,
    Company,
    ConfirmDelivery,
    Counterparties,
    CounterpartyMissing,
    CreditToRefund,
    Dashboard,
    Delivery,
    DeliveryAlreadyConfirmed,
    DeliveryComment,
    DeliveryConfirmationWarning,
    DeliveryMap,
    DeliveryNotReady,
    DeliveryRoute,
    DeliveryRouteExample,
    DeliveryStatuses,
    DeliverySubtitle,
    Delivered,
    Distribution,
    ErrorUnknown,
    FailedAttemptWarning,
    FailureCode,
    FailureReason,
    FlightStatuses,
    Forwarder,
    FullCashOnly,
    Fulfillments,
    GoodsMovement,
    ImportExport,
    Inventory,
    IntegrationLoadFailed,
    Items,
    Loaded,
    LoadingDeliveries,
    LastAttempt,
    Map,
    Maximum,
    MarkDelivered,
    MarkFailed,
    NetAmount,
    NetPaid,
    NewTab,
    NextPoint,
    NoAssignedDeliveries,
    OnRoute,
    Organization,
    OrderDetails,
    OrderTitle,
    OrdersShort,
    Outstanding,
    Paid,
    PaymentAmount,
    PointsShort,
    Problem,
    PaymentCollected,
    ReportBuilder,
    Refresh,
    RepRoute,
    RoleAccessDeniedSubtitle,
    RoleAccessDeniedTitle,
    Route,
    RouteMap,
    SaveFailed,
    Saved,
    Saving,
    SectionInProgress,
    SelectSectionHint,
    SettlementClosed,
    Shipment,
    SettingsDashboard,
    Statuses,
    TodayDelivery,
    TradePoints,
    /**
     * The list is not alphabetical here, and each ordinal follows declaration order, so inserting
     * or moving a constant shifts the ordinals of those after it.
     */
    CreateReturn,
    CreateAnotherReturn,
    ReturnComplete,
    ReturnReason,
    UnsupportedDeliveryType,
    Visits,
    Waiting,
    Warehouse,
    Waybills,
}

/** Entries the distributor screens do not show fall back to their name. */
internal fun distributorText(key: DistributorText): String = when (key) {
    DistributorText.FlightStatuses -> localizedUiText("Статусы рейсов", "Рейс мәртебелері", "Trip statuses", "Sefer durumları")
    DistributorText.Delivery -> localizedUiText("Доставка", "Жеткізу", "Delivery", "Teslimat")
    DistributorText.TodayDelivery -> localizedUiText("Доставка на сегодня", "Бүгінгі жеткізу", "Today's deliveries", "Bugünkü teslimatlar")
    DistributorText.Forwarder -> localizedUiText("Экспедитор", "Экспедитор", "Forwarder", "Sevkiyat görevlisi")
    DistributorText.DeliverySubtitle -> localizedUiText("точки, оплаты и возвраты рейса", "рейстің нүктелері, төлемдері мен қайтарулары", "trip stops, payments and returns", "sefer noktaları, ödemeler ve iadeler")
    DistributorText.Dashboard -> localizedUiText("Дашборд", "Дашборд", "Dashboard", "Gösterge paneli")
    DistributorText.OrdersShort -> localizedUiText("Заказы", "Тапсырыстар", "Orders", "Siparişler")
    DistributorText.OrderDetails -> localizedUiText("Заказ", "Тапсырыс", "Order", "Sipariş")
    DistributorText.GoodsMovement -> localizedUiText("Движение товаров", "Тауар қозғалысы", "Goods movement", "Mal hareketi")
    DistributorText.Warehouse -> localizedUiText("Склад", "Қойма", "Warehouse", "Depo")
    DistributorText.Inventory -> localizedUiText("Остатки", "Қалдықтар", "Inventory", "Envanter")
    DistributorText.Counterparties -> localizedUiText("Контрагенты", "Контрагенттер", "Counterparties", "İş ortakları")
    DistributorText.TradePoints -> localizedUiText("Торговые точки", "Сауда нүктелері", "Trade points", "Satış noktaları")
    DistributorText.Visits -> localizedUiText("Визиты", "Сапарлар", "Visits", "Ziyaretler")
    DistributorText.Route -> localizedUiText("Маршрут", "Маршрут", "Route", "Rota")
    DistributorText.DeliveryMap -> localizedUiText("Карта доставок", "Жеткізу картасы", "Delivery map", "Teslimat haritası")
    DistributorText.Administration -> localizedUiText("Администрирование", "Әкімшілендіру", "Administration", "Sistem yönetimi")
    DistributorText.ReportBuilder -> localizedUiText("Конструктор отчётов", "Есеп құрастырушысы", "Report builder", "Rapor oluşturucu")
    DistributorText.NewTab -> localizedUiText("Новая вкладка", "Жаңа қойынды", "New tab", "Yeni sekme")
    DistributorText.SelectSectionHint -> localizedUiText("Выберите раздел в меню слева", "Сол жақтағы мәзірден бөлімді таңдаңыз", "Choose a section in the menu on the left", "Soldaki menüden bir bölüm seçin")
    DistributorText.SectionInProgress -> localizedUiText("Раздел в разработке", "Бөлім әзірленуде", "This section is in progress", "Bu bölüm hazırlanıyor")
    else -> key.name
}
