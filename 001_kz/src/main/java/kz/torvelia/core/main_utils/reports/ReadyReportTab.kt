/*
 * Lists the report tabs in a fixed order, and each tab stores a Russian title that callers can
 * reach only through title.
 */
package kz.torvelia.core.main_utils.reports

enum class ReadyReportTab(private val ruTitle: String) {
    Overview("KPI"),
    Sales("Продажи"),
    Stock("Остатки"),
    Payments("Оплаты"),
    Debtors("Долги"),
    Cash("Касса"),
    Form910("Форма 910"),
    TaxProfile("Налоги"),
    ProductTax("НДС товары"),
    SalesRep("Рейтинг ТП"),
    Forecast("Прогноз"),
    Builder("Конструктор");
    /**
     * The getter runs on every access, so the title follows whatever readyReportText returns at
     * that moment.
     */
    val title: String
        get() = readyReportText(ruTitle)
}
