/*
 * Maps dashboard categories, widget kinds, presets, widget sizes and catalog metric definitions to
 * display text, with one variant each for ru, kk, en and tr passed to localizedUiText. Enum-backed
 * properties switch on the value itself, so every constant needs its own branch. Metric
 * definitions switch on their string key and fall back to the definition's own stored title or
 * description. A widget configuration is resolved through dashboardMetricCatalog by metricKey and
 * then reuses the metric definition's localized title. Every property is getter-only, so no text
 * is stored and each read builds the string again.
 */
package kz.torvelia.core.main_utils.main

import kz.torvelia.core.i18n.localizedUiText

/**
 * Getter-only extension property, so the title is recomputed on every read and nothing is cached.
 * The when is used as an expression with no else branch, so the compiler requires one branch per
 * category. Adding a category constant therefore fails to compile until a title is added here.
 */
val DashboardMetricCategory.localizedTitle: String
    get() = when (this) {
        // Each branch hands all four language variants to localizedUiText in the same
        // named-argument order. That keeps a missing translation visible as a missing argument,
        // not as a silent gap.
        DashboardMetricCategory.Orders -> localizedUiText(ru = "Заказы", kk = "Тапсырыстар", en = "Orders", tr = "Siparişler")
        DashboardMetricCategory.Visits -> localizedUiText(ru = "Визиты", kk = "Сапарлар", en = "Visits", tr = "Ziyaretler")
        DashboardMetricCategory.Delivery -> localizedUiText(ru = "Доставка", kk = "Жеткізу", en = "Delivery", tr = "Teslimat")
        DashboardMetricCategory.Inventory -> localizedUiText(ru = "Склад", kk = "Қойма", en = "Inventory", tr = "Stok")
        DashboardMetricCategory.Finance -> localizedUiText(ru = "Финансы", kk = "Қаржы", en = "Finance", tr = "Finans")
        DashboardMetricCategory.Team -> localizedUiText(ru = "Команда", kk = "Команда", en = "Team", tr = "Ekip")
    }
/**
 * Longer explanatory text for the same categories, kept in the same branch order as
 * localizedTitle. Like the title, it is exhaustive over the category constants and has no fallback
 * branch, so a new category needs both a title and a description.
 */
val DashboardMetricCategory.localizedDescription: String
    get() = when (this) {
        DashboardMetricCategory.Orders -> localizedUiText(ru = "Приём заказов, отгрузка, возвраты и контроль статусов", kk = "Тапсырыстарды қабылдау, жөнелту, қайтару және күйді бақылау", en = "Order intake, shipment, returns, and status control", tr = "Sipariş kabulü, sevkiyat, iadeler ve durum kontrolü")
        DashboardMetricCategory.Visits -> localizedUiText(ru = "Маршруты торговых представителей, чек-ин и выполнение плана", kk = "Сауда өкілдерінің маршруттары, чек-ин және жоспардың орындалуы", en = "Sales-representative routes, check-in, and plan completion", tr = "Satış temsilcisi rotaları, check-in ve plan gerçekleşmesi")
        DashboardMetricCategory.Delivery -> localizedUiText(ru = "Экспедиторы, маршруты, доставка и возвраты с рейса", kk = "Экспедиторлар, маршруттар, жеткізу және рейстен қайтару", en = "Forwarders, routes, delivery, and route returns", tr = "Sevkiyatçılar, rotalar, teslimat ve rota iadeleri")
        DashboardMetricCategory.Inventory -> localizedUiText(ru = "Остатки, движение товара, дефицит и складские документы", kk = "Қалдықтар, тауар қозғалысы, тапшылық және қойма құжаттары", en = "Balances, stock movement, shortages, and warehouse documents", tr = "Bakiyeler, stok hareketleri, eksikler ve depo belgeleri")
        DashboardMetricCategory.Finance -> localizedUiText(ru = "Выручка, оплаты, дебиторка и кассовая дисциплина", kk = "Түсім, төлемдер, дебиторлық берешек және касса тәртібі", en = "Revenue, payments, receivables, and cash discipline", tr = "Ciro, ödemeler, alacaklar ve kasa disiplini")
        DashboardMetricCategory.Team -> localizedUiText(ru = "KPI сотрудников, нагрузка и контроль активности", kk = "Қызметкерлер KPI-ы, жүктеме және белсенділікті бақылау", en = "Employee KPIs, workload, and activity control", tr = "Çalışan KPI'ları, iş yükü ve aktivite kontrolü")
    }
/**
 * Display name for each widget kind shown in the widget picker. Because the when has no else
 * branch, a new DashboardWidgetKind constant must be given a title here before the code compiles.
 */
val DashboardWidgetKind.localizedTitle: String
    get() = when (this) {
        DashboardWidgetKind.Kpi -> localizedUiText(ru = "KPI-карта", kk = "KPI картасы", en = "KPI card", tr = "KPI kartı")
        DashboardWidgetKind.Bar -> localizedUiText(ru = "Столбчатая диаграмма", kk = "Бағанды диаграмма", en = "Bar chart", tr = "Çubuk grafik")
        DashboardWidgetKind.Line -> localizedUiText(ru = "Линейный график", kk = "Сызықтық график", en = "Line chart", tr = "Çizgi grafik")
        DashboardWidgetKind.Donut -> localizedUiText(ru = "Кольцевая диаграмма", kk = "Сақиналы диаграмма", en = "Donut chart", tr = "Halka grafik")
        DashboardWidgetKind.Table -> localizedUiText(ru = "Таблица", kk = "Кесте", en = "Table", tr = "Tablo")
        // The Alerts kind is shown as an issue list, so its user-facing name does not echo the
        // constant name.
        DashboardWidgetKind.Alerts -> localizedUiText(ru = "Список проблем", kk = "Мәселелер тізімі", en = "Issue list", tr = "Sorun listesi")
    }
/**
 * One-line hint per widget kind that describes the data shape it suits: a single figure, a
 * comparison, a trend, a share, a list or problems. It is exhaustive over the kinds in the same
 * way as localizedTitle.
 */
val DashboardWidgetKind.localizedDescription: String
    get() = when (this) {
        DashboardWidgetKind.Kpi -> localizedUiText(ru = "Одна ключевая цифра с динамикой", kk = "Динамикасы бар бір негізгі сан", en = "One key figure with a trend", tr = "Eğilimli tek ana değer")
        DashboardWidgetKind.Bar -> localizedUiText(ru = "Сравнение филиалов, сотрудников или категорий", kk = "Филиалдарды, қызметкерлерді немесе санаттарды салыстыру", en = "Compare branches, employees, or categories", tr = "Şube, çalışan veya kategori karşılaştırması")
        DashboardWidgetKind.Line -> localizedUiText(ru = "Динамика по дням, неделям или месяцам", kk = "Күндер, апталар немесе айлар бойынша динамика", en = "Trend by day, week, or month", tr = "Günlük, haftalık veya aylık eğilim")
        DashboardWidgetKind.Donut -> localizedUiText(ru = "Доля статусов, оплат или типов документов", kk = "Күйлердің, төлемдердің немесе құжат түрлерінің үлесі", en = "Share of statuses, payments, or document types", tr = "Durum, ödeme veya belge türlerinin payı")
        DashboardWidgetKind.Table -> localizedUiText(ru = "Детальный список с сортировкой и фильтрами", kk = "Сұрыптау және сүзгілері бар толық тізім", en = "Detailed list with sorting and filters", tr = "Sıralama ve filtreli ayrıntılı liste")
        DashboardWidgetKind.Alerts -> localizedUiText(ru = "Просрочки, ошибки синхронизации и критичные отклонения", kk = "Мерзімі өткендер, синхрондау қателері және маңызды ауытқулар", en = "Overdues, sync errors, and critical deviations", tr = "Gecikmeler, senkronizasyon hataları ve kritik sapmalar")
    }
/**
 * Unlike the enum properties, this matches on the definition's key string. Matching is exact and
 * case-sensitive, and only the keys listed here get translations. For example, a definition with
 * key "orders.returns" gets the localized customer-returns text. A definition with any other key,
 * including one differing only in case, falls through to else and returns its own title unchanged.
 * Renaming a key in the catalog without renaming it here silently drops the translation.
 */
val DashboardMetricDefinition.localizedTitle: String
    get() = when (key) {
        "inventory.stock_by_warehouse" -> localizedUiText(ru = "Остатки по складам", kk = "Қоймалар бойынша қалдықтар", en = "Stock by warehouse", tr = "Depoya göre stok")
        "visits.geofence_issues"       -> localizedUiText(ru = "Нарушения геометки", kk = "Геобелгі бұзушылықтары", en = "Geotag issues", tr = "Konum etiketi sorunları")
        "finance.cash_movements"       -> localizedUiText(ru = "Внесение/изъятие наличных", kk = "Қолма-қол ақшаны енгізу/алу", en = "Cash in/out", tr = "Nakit giriş/çıkış")
        "team.sales_rep_ranking"       -> localizedUiText(ru = "Рейтинг торговых представителей", kk = "Сауда өкілдерінің рейтингі", en = "Sales representative ranking", tr = "Satış temsilcisi sıralaması")
        "finance.receivables"          -> localizedUiText(ru = "Дебиторская задолженность", kk = "Дебиторлық берешек", en = "Receivables", tr = "Alacaklar")
        "orders.to_ship"               -> localizedUiText(ru = "Заказы к отгрузке", kk = "Жөнелтуге дайын тапсырыстар", en = "Orders to ship", tr = "Sevk edilecek siparişler")
        "delivery.routes_today"        -> localizedUiText(ru = "Маршруты экспедиторов сегодня", kk = "Экспедиторлардың бүгінгі маршруттары", en = "Forwarder routes today", tr = "Bugünkü sevkiyatçı rotaları")
        "finance.revenue_today"        -> localizedUiText(ru = "Выручка и оплаты сегодня", kk = "Бүгінгі түсім мен төлемдер", en = "Revenue and payments today", tr = "Bugünkü ciro ve ödemeler")
        "visits.plan_fact"             -> localizedUiText(ru = "План/факт визитов", kk = "Сапар жоспары/нақтысы", en = "Visit plan vs actual", tr = "Ziyaret planı/gerçekleşen")
        "inventory.low_stock"          -> localizedUiText(ru = "Низкий остаток и out-of-stock", kk = "Аз қалдық және таусылған тауар", en = "Low and out-of-stock", tr = "Düşük ve tükenen stok")
        "team.forwarder_workload"      -> localizedUiText(ru = "Нагрузка экспедиторов", kk = "Экспедиторлар жүктемесі", en = "Forwarder workload", tr = "Sevkiyatçı iş yükü")
        "finance.cash_shift"           -> localizedUiText(ru = "Кассовая смена", kk = "Касса ауысымы", en = "Cash shift", tr = "Kasa vardiyası")
        "orders.active_today"          -> localizedUiText(ru = "Активные заказы сегодня", kk = "Бүгінгі белсенді тапсырыстар", en = "Active orders today", tr = "Bugünkü aktif siparişler")
        "finance.shift_close_ready"    -> localizedUiText(ru = "Закрытие смены X/Z", kk = "X/Z ауысымын жабу", en = "X/Z shift closing", tr = "X/Z vardiya kapanışı")
        "orders.returns"               -> localizedUiText(ru = "Возвраты клиентов", kk = "Клиент қайтарымдары", en = "Customer returns", tr = "Müşteri iadeleri")
        "delivery.overdue"             -> localizedUiText(ru = "Просроченные доставки", kk = "Кешіктірілген жеткізулер", en = "Overdue deliveries", tr = "Geciken teslimatlar")
        else                           -> title
    }
/**
 * Companion to localizedTitle that uses the same key set and the same exact-match rule. Any key
 * added to one of the two tables should be added to the other, or the title and description will
 * come back in different languages.
 */
val DashboardMetricDefinition.localizedDescription: String
    get() = when (key) {
        "inventory.stock_by_warehouse" -> localizedUiText(ru = "Сравнение остатков и стоимости товара по складам и филиалам.", kk = "Қоймалар мен филиалдар бойынша қалдықтар мен тауар құнын салыстыру.", en = "Compare stock and value across warehouses and branches.", tr = "Depo ve şubelere göre stok ve değer karşılaştırması.")
        "visits.geofence_issues"       -> localizedUiText(ru = "Визиты без корректного check-in, фото или геопозиции.", kk = "Дұрыс check-in, фото немесе геопозициясыз сапарлар.", en = "Visits without a valid check-in, photo, or location.", tr = "Geçerli check-in, fotoğraf veya konum olmayan ziyaretler.")
        "finance.cash_movements"       -> localizedUiText(ru = "Наличные продажи, безналичные оплаты и суммы, которые нужно сверить при изъятии.", kk = "Қолма-қол сатылымдар, қолма-қолсыз төлемдер және алу кезінде салыстырылатын сомалар.", en = "Cash sales, non-cash payments, and amounts to reconcile on withdrawal.", tr = "Nakit satışlar, nakitsiz ödemeler ve çekimde uzlaştırılacak tutarlar.")
        "team.sales_rep_ranking"       -> localizedUiText(ru = "Продажи, визиты, новые клиенты и выполнение маршрута по каждому ТП.", kk = "Әр сауда өкілі бойынша сатылым, сапар, жаңа клиент және маршрут орындалуы.", en = "Sales, visits, new customers, and route completion by representative.", tr = "Temsilciye göre satış, ziyaret, yeni müşteri ve rota tamamlanması.")
        "finance.receivables"          -> localizedUiText(ru = "Клиенты с долгом, просрочкой и риском неплатежа.", kk = "Берешегі, кешігуі және төлемеу қаупі бар клиенттер.", en = "Customers with debt, overdue balances, and payment risk.", tr = "Borçlu, gecikmiş ve ödeme riski olan müşteriler.")
        "orders.to_ship"               -> localizedUiText(ru = "Очередь заказов, которые нужно собрать, отгрузить или передать экспедитору.", kk = "Жинау, жөнелту немесе экспедиторға беру қажет тапсырыстар кезегі.", en = "Queue of orders to pick, ship, or hand to a forwarder.", tr = "Toplanacak, sevk edilecek veya sevkiyatçıya verilecek sipariş kuyruğu.")
        "delivery.routes_today"        -> localizedUiText(ru = "Текущие рейсы, статусы доставки, возвраты и проблемные точки.", kk = "Ағымдағы рейстер, жеткізу күйлері, қайтарымдар және проблемалы нүктелер.", en = "Current routes, delivery statuses, returns, and problem locations.", tr = "Güncel seferler, teslimat durumları, iadeler ve sorunlu noktalar.")
        "finance.revenue_today"        -> localizedUiText(ru = "Факт продаж, оплат и средний чек за день.", kk = "Күн ішіндегі нақты сатылым, төлем және орташа чек.", en = "Today's sales, payments, and average receipt.", tr = "Günün satış, ödeme ve ortalama fiş bilgisi.")
        "visits.plan_fact"             -> localizedUiText(ru = "Сколько точек запланировано, посещено, пропущено или завершено без заказа.", kk = "Қанша нүкте жоспарланды, барылды, өткізіліп жіберілді немесе тапсырыссыз аяқталды.", en = "Locations planned, visited, skipped, or completed without an order.", tr = "Planlanan, ziyaret edilen, atlanan veya siparişsiz tamamlanan noktalar.")
        "inventory.low_stock"          -> localizedUiText(ru = "SKU, которые скоро закончатся или уже недоступны для заказа.", kk = "Жақында таусылатын немесе тапсырысқа қолжетімсіз SKU.", en = "SKUs that are low or already unavailable to order.", tr = "Azalan veya siparişe kapalı SKU'lar.")
        "team.forwarder_workload"      -> localizedUiText(ru = "Количество доставок, возвратов и проблемных точек по экспедиторам.", kk = "Экспедиторлар бойынша жеткізу, қайтару және проблемалы нүктелер саны.", en = "Deliveries, returns, and problem locations by forwarder.", tr = "Sevkiyatçıya göre teslimat, iade ve sorunlu nokta sayısı.")
        "finance.cash_shift"           -> localizedUiText(ru = "Открыта ли смена, сколько чеков накоплено и есть ли отмены перед закрытием.", kk = "Ауысым ашық па, қанша чек бар және жабу алдында қайтарымдар бар ма.", en = "Whether the shift is open, receipt count, and cancellations before closing.", tr = "Vardiyanın açık olup olmadığı, fiş sayısı ve kapanış öncesi iptaller.")
        "orders.active_today"          -> localizedUiText(ru = "Сколько заказов принято и ещё требует обработки сегодня.", kk = "Бүгін қанша тапсырыс қабылданды және әлі өңдеуді қажет етеді.", en = "Orders accepted today that still need processing.", tr = "Bugün alınan ve hâlâ işlenmesi gereken siparişler.")
        "finance.shift_close_ready"    -> localizedUiText(ru = "Сводка для закрытия кассовой смены: выручка, наличные, безнал и средний чек.", kk = "Касса ауысымын жабу қорытындысы: түсім, қолма-қол, қолма-қолсыз және орташа чек.", en = "Shift-closing summary: revenue, cash, non-cash, and average receipt.", tr = "Vardiya kapanış özeti: ciro, nakit, nakitsiz ve ortalama fiş.")
        "orders.returns"               -> localizedUiText(ru = "Возвраты по причинам, клиентам и торговым представителям.", kk = "Себептер, клиенттер және сауда өкілдері бойынша қайтарымдар.", en = "Returns by reason, customer, and sales representative.", tr = "Neden, müşteri ve satış temsilcisine göre iadeler.")
        "delivery.overdue"             -> localizedUiText(ru = "Заказы, которые должны быть доставлены, но зависли в маршруте.", kk = "Жеткізілуі тиіс, бірақ маршрутта тұрып қалған тапсырыстар.", en = "Orders due for delivery but stuck on route.", tr = "Teslim edilmesi gereken ancak rotada kalan siparişler.")
        else                           -> description
    }
/**
 * Short role name for each dashboard preset, used where a preset is picked or labelled. The when
 * is exhaustive over the preset constants, so adding a preset requires a title here and a subtitle
 * in localizedSubtitle.
 */
val DashboardPreset.localizedTitle: String
    get() = when (this) {
        DashboardPreset.Director              -> localizedUiText(ru = "Директор", kk = "Директор", en = "Director", tr = "Direktör")
        DashboardPreset.Operator              -> localizedUiText(ru = "Оператор", kk = "Оператор", en = "Operator", tr = "Operatör")
        // The ru and kk titles here are kept as the short forms written in the code, while en and
        // tr spell the role out.
        DashboardPreset.SalesRepresentative   -> localizedUiText(ru = "ТП", kk = "СӨ", en = "Sales rep", tr = "Satış temsilcisi")
        DashboardPreset.Forwarder             -> localizedUiText(ru = "Экспедитор", kk = "Экспедитор", en = "Forwarder", tr = "Sevkiyatçı")
        DashboardPreset.Cashier               -> localizedUiText(ru = "Кассир", kk = "Кассир", en = "Cashier", tr = "Kasiyer")
        DashboardPreset.Accountant            -> localizedUiText(ru = "Бухгалтер", kk = "Бухгалтер", en = "Accountant", tr = "Muhasebeci")
        DashboardPreset.Warehouse             -> localizedUiText(ru = "Кладовщик", kk = "Қоймашы", en = "Storekeeper", tr = "Depocu")
    }
/**
 * Subtitle listing what each preset's dashboard focuses on. It is exhaustive over the presets in
 * the same way as localizedTitle.
 */
val DashboardPreset.localizedSubtitle: String
    get() = when (this) {
        DashboardPreset.Director -> localizedUiText(ru = "Выручка, заказы, визиты, долг и риски бизнеса", kk = "Түсім, тапсырыстар, сапарлар, қарыз және бизнес тәуекелдері", en = "Revenue, orders, visits, debt, and business risks", tr = "Ciro, siparişler, ziyaretler, borç ve iş riskleri")
        DashboardPreset.Operator -> localizedUiText(ru = "Очереди заказов, отгрузка, склад и проблемы дня", kk = "Тапсырыс кезегі, жөнелту, қойма және күн мәселелері", en = "Order queues, shipment, inventory, and today's issues", tr = "Sipariş kuyrukları, sevkiyat, stok ve günün sorunları")
        DashboardPreset.SalesRepresentative -> localizedUiText(ru = "Маршрут, визиты, заказы и клиентская активность", kk = "Маршрут, сапарлар, тапсырыстар және клиент белсенділігі", en = "Route, visits, orders, and customer activity", tr = "Rota, ziyaretler, siparişler ve müşteri aktivitesi")
        DashboardPreset.Forwarder -> localizedUiText(ru = "Рейс, доставки, возвраты и проблемные точки", kk = "Рейс, жеткізулер, қайтарымдар және проблемалы нүктелер", en = "Route, deliveries, returns, and problem locations", tr = "Sefer, teslimatlar, iadeler ve sorunlu noktalar")
        DashboardPreset.Cashier -> localizedUiText(ru = "Смена, выручка, наличные и готовность к закрытию", kk = "Ауысым, түсім, қолма-қол ақша және жабуға дайындық", en = "Shift, revenue, cash, and closing readiness", tr = "Vardiya, ciro, nakit ve kapanış hazırlığı")
        DashboardPreset.Accountant -> localizedUiText(ru = "Оплаты, дебиторка, касса и налоговая готовность", kk = "Төлемдер, дебиторлық берешек, касса және салыққа дайындық", en = "Payments, receivables, cash, and tax readiness", tr = "Ödemeler, alacaklar, kasa ve vergi hazırlığı")
        DashboardPreset.Warehouse -> localizedUiText(ru = "Остатки, движения и дефицит по складу", kk = "Қойма қалдықтары, қозғалыстар және тапшылық", en = "Warehouse balances, movements, and shortages", tr = "Depo bakiyeleri, hareketler ve eksikler")
    }
// Only titles left at the catalog default are localized; user-edited titles are kept as they are.
fun DashboardWidgetConfiguration.localizedTitle(): String {
    // Linear search over the catalog by metricKey. If several entries share a key, the first one
    // wins. If none matches, metric is null and the stored title is returned below.
    val metric = dashboardMetricCatalog.firstOrNull { it.key == metricKey }
    // The comparison is exact string equality with the catalog's title, so any edit, even an added
    // space, counts as user text and is kept. When it matches, the result is the metric
    // definition's localizedTitle from above. That property itself falls back to metric.title for
    // untranslated keys, so such widgets return the same text either way.
    return if (metric != null && title == metric.title) metric.localizedTitle else title
}
/**
 * Label for each widget size option. The when is exhaustive over the size constants, so adding a
 * size without a label here fails to compile.
 */
val DashboardWidgetSize.localizedTitle: String
    get() = when (this) {
        DashboardWidgetSize.Compact -> localizedUiText(ru = "Компактный", kk = "Ықшам", en = "Compact", tr = "Kompakt")
        DashboardWidgetSize.Medium  -> localizedUiText(ru = "Средний", kk = "Орташа", en = "Medium", tr = "Orta")
        DashboardWidgetSize.Wide    -> localizedUiText(ru = "Широкий", kk = "Кең", en = "Wide", tr = "Geniş")
        DashboardWidgetSize.Tall    -> localizedUiText(ru = "Высокий", kk = "Биік", en = "Tall", tr = "Yüksek")
    }
