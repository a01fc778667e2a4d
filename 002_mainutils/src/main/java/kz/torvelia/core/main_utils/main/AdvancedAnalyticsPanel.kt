/*
 * The advanced analytics screen opened from the dashboard: it owns the filter, reload, loading,
 * busy and error state that AdvancedAnalyticsDesktopItem reads and writes, loads the report for the
 * chosen period and branch, and shows its totals and one AnalyticsTab's rows at a time. Exports
 * fetch the same report as xlsx or pdf and hand the bytes to the platform save dialog.
 */
package kz.torvelia.core.main_utils.main

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kz.torvelia.core.export.DocumentPdfAction
import kz.torvelia.core.export.rememberDocumentPdfHandler
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.operations.AdvancedAnalyticsReport
import kz.torvelia.core.operations.AdvancedAnalyticsTotals
import kz.torvelia.core.operations.OptioOperationsApi
import kz.torvelia.core.theme.optioColors

/**
 * Each label passes one text per supported language to localizedUiText; analyticsExport also
 * passes "format" to format, which fills the {format} placeholder in whichever text is chosen.
 */
internal fun analyticsTitle(): String = localizedUiText("Расширенная аналитика", "Кеңейтілген талдау", "Advanced analytics", "Gelişmiş analiz")
internal fun analyticsApply(): String = localizedUiText("Применить", "Қолдану", "Apply", "Uygula")
internal fun analyticsReload(): String = localizedUiText("Повторить", "Қайталау", "Retry", "Tekrar dene")
internal fun analyticsExport(format: String): String =
    localizedUiText("Экспорт {format}", "{format} экспорты", "Export {format}", "{format} dışa aktar", "format" to format)

/** One chip per (id, label) option; the chip whose id equals selected is shown selected. */
@Composable
internal fun AnalyticsPicker(selected: String, options: List<Pair<String, String>>, onSelect: (String) -> Unit) {
    // The chip's id, not its label, goes to onSelect. Selection is plain string equality, so if no
    // id equals selected, no chip shows as selected.
    options.forEach { (id, label) ->
        FilterChip(selected = selected == id, onClick = { onSelect(id) }, label = { Text(label, maxLines = 1) })
    }
}

/**
 * Fetches the shown report as xlsx or pdf and saves it through saveDocument; a failed request or a
 * platform that can't save ends in error. busy is held for the whole export.
 */
internal fun exportDesktopReport(
    report: AdvancedAnalyticsReport,
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    api: OptioOperationsApi,
    saveDocument: suspend (DocumentPdfAction, String, ByteArray) -> Boolean,
    error: MutableState<String?>,
    format: String,
) {
    // busy and error are set before the coroutine starts. The panel's Dialog ignores dismiss
    // requests while busy is true, so it cannot be closed from the moment an export is requested.
    busy.value = true
    error.value = null
    scope.launch {
        try {
            // The export uses the period and branch stored in the shown report, not the current
            // filter fields, so edits that have not been applied do not change the file.
            // getOrThrow turns a failed result into the exception caught below.
            val bytes = api.exportAdvancedAnalytics(report.periodFrom, report.periodTo, report.branchId, format).getOrThrow()
            // The file name joins the report's period bounds and the format, for example
            // analytics-<from>-<to>.pdf. A false return from saveDocument means nothing was saved.
            if (!saveDocument(DocumentPdfAction.SAVE, "analytics-${report.periodFrom}-${report.periodTo}.$format", bytes)) {
                error.value = localizedUiText("Сохранение недоступно", "Сақтау қолжетімсіз", "Saving is not available", "Kaydetme kullanılamıyor")
            }
        } catch (failure: Exception) {
            error.value = failure.message
        } finally {
            // finally clears busy after a successful save, a refused save and a thrown exception
            // alike.
            busy.value = false
        }
    }
}

/** The lines one tab shows for a report, in the report's order. */
internal fun analyticsRows(report: AdvancedAnalyticsReport, tab: AnalyticsTab): List<String> = when (tab) {
    // Blank branch or employee names are dropped before joining, so a plan with only a branch
    // reads "Branch: <actual> / <plan>". A null amount prints as a dash.
    AnalyticsTab.Plans -> report.plans.map { plan ->
        "${listOf(plan.branchName, plan.employeeName).filter { it.isNotBlank() }.joinToString(" · ")}: " +
            "${formatTengeAmount(plan.actualRevenue)} / ${formatTengeAmount(plan.revenue)}"
    }
    // Each ranking line shows the name, then that person's revenue and order count.
    AnalyticsTab.Team -> report.ranking.map { "${it.name}: ${formatTengeAmount(it.totals.revenue)} · ${it.totals.orderCount}" }
    // listOfNotNull drops a missing name, ABC class or stock figure. toLong cuts stock toward
    // zero. For example, name X, ABC class A and stock 12.7 give "X · ABC A · 12 · <revenue>".
    AnalyticsTab.Inventory -> report.products.map { product ->
        listOfNotNull(product.name, product.abc?.let { "ABC $it" }, product.stockOnHand?.let { "${it.toLong()}" }, formatTengeAmount(product.revenue))
            .joinToString(" · ")
    }
    AnalyticsTab.Customers -> report.customers.map { "${it.name}: ${formatTengeAmount(it.revenue)}" }
    AnalyticsTab.Categories -> report.categories.map { "${it.name}: ${formatTengeAmount(it.revenue)}" }
    AnalyticsTab.Channels -> report.channels.map { "${it.name}: ${formatTengeAmount(it.revenue)}" }
    // A report without an overdue section yields an empty list, and the panel then shows its
    // no-data text for this tab.
    AnalyticsTab.Debt -> report.overdue?.customers.orEmpty().map { "${it.name}: ${formatTengeAmount(it.overdue)} / ${formatTengeAmount(it.outstanding)}" }
}

/**
 * The call is fully qualified because an unqualified formatTengeAmount(it) would resolve to this
 * same function, which accepts Long?, and would call itself forever. Null becomes an em dash.
 */
internal fun formatTengeAmount(value: Long?): String =
    value?.let { kz.torvelia.core.main_utils.organization.formatTengeAmount(it) } ?: "—"

/**
 * All filter and status state lives here in remembered holders. The MutableState objects
 * themselves are handed to AdvancedAnalyticsDesktopItem, so its writes land in the same state that
 * this function reads.
 */
@Composable
fun AdvancedAnalyticsPanel(api: OptioOperationsApi, onClose: () -> Unit) {
    val colors = optioColors()
    val scope = rememberCoroutineScope()
    val saveDocument = rememberDocumentPdfHandler()
    val today = remember { LocalDate.now() }
    // The default period runs from the first day of the current month through today, both as ISO
    // yyyy-MM-dd strings.
    val from = remember { mutableStateOf(today.withDayOfMonth(1).toString()) }
    val to = remember { mutableStateOf(today.toString()) }
    val branch = remember { mutableStateOf("") }
    // The load effect is keyed on this counter, so only a change to it starts a new load. Editing
    // from, to or branch alone loads nothing. The first composition runs the effect once with 0.
    val reload = remember { mutableIntStateOf(0) }
    val loading = remember { mutableStateOf(false) }
    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    var report by remember { mutableStateOf<AdvancedAnalyticsReport?>(null) }
    // The last loaded report keeps the branch list while a reload is running.
    var initial by remember {
        // Until a load succeeds, initial holds an empty report for the default period, with no
        // branch and null or zero totals. onSuccess replaces it, and a failed load leaves the last
        // value in place.
        mutableStateOf(AdvancedAnalyticsReport(from.value, to.value, null, "", false, false, AdvancedAnalyticsTotals(null, null, null, 0, 0, null, 0, 0, 0, null)))
    }
    var tab by remember { mutableStateOf(AnalyticsTab.Plans) }
    // Clearing report first hides the totals, tabs and rows while the request runs. loading is
    // reset after either outcome of the request.
    LaunchedEffect(reload.intValue) {
        loading.value = true
        error.value = null
        report = null
        // A blank branch field is sent as null, meaning no branch filter.
        api.getAdvancedAnalytics(from.value, to.value, branch.value.ifBlank { null })
            .onSuccess { report = it; initial = it }
            .onFailure { error.value = it.message }
        loading.value = false
    }
    val shown = report
    // A report with a null branchId matches a blank branch field through orEmpty. The flag is
    // false while no report is shown and after any filter field changes following a load.
    val filtersMatch = shown != null && shown.periodFrom == from.value && shown.periodTo == to.value && shown.branchId.orEmpty() == branch.value
    // usePlatformDefaultWidth = false lets the 0.88 width fraction below take effect instead of
    // the platform's dialog width.
    Dialog(onDismissRequest = { if (!busy.value) onClose() }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(Modifier.fillMaxWidth(0.88f).padding(8.dp), shape = MaterialTheme.shapes.large, color = colors.panel) {
            // The column grows up to 720 dp and scrolls beyond that.
            LazyColumn(Modifier.padding(18.dp).heightIn(max = 720.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                item {
                    // with(...) { invoke() } calls the item's invoke with the item as receiver. It
                    // gets the same state objects created above, not copies of their values.
                    with(AdvancedAnalyticsDesktopItem(colors, shown, from, to, initial, scope, api, saveDocument, filtersMatch, onClose, branch, reload, loading, busy, error)) { invoke() }
                }
                // While a report is loading, or after a failed load, only the filter item above is
                // shown.
                if (shown != null) {
                    item {
                        val totals = shown.totals
                        Text(
                            localizedUiText(
                                "Выручка {revenue} · валовая прибыль {profit} · заказов {orders} · средний заказ {average}",
                                "Түсім {revenue} · жалпы пайда {profit} · тапсырыстар {orders} · орташа тапсырыс {average}",
                                "Revenue {revenue} · gross profit {profit} · orders {orders} · average order {average}",
                                "Ciro {revenue} · brüt kâr {profit} · sipariş {orders} · ortalama sipariş {average}",
                                "revenue" to formatTengeAmount(totals.revenue), "profit" to formatTengeAmount(totals.grossProfit),
                                "orders" to totals.orderCount.toString(), "average" to formatTengeAmount(totals.averageOrder),
                            ),
                            color = colors.textPrimary,
                        )
                    }
                    item {
                        Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                            // Tabs travel as enum names. valueOf cannot meet an unknown name here,
                            // because every option id comes from entries.
                            AnalyticsPicker(tab.name, AnalyticsTab.entries.map { it.name to it.title() }) { tab = AnalyticsTab.valueOf(it) }
                        }
                    }
                    // Rows are rebuilt from shown and tab on each recomposition, so switching tabs
                    // needs no new request.
                    val rows = analyticsRows(shown, tab)
                    // When the tab has no rows, the message is the only item, because items(rows)
                    // then adds nothing.
                    if (rows.isEmpty()) item { Text(localizedUiText("Нет данных за период", "Кезеңде деректер жоқ", "No data for the period", "Dönem için veri yok"), color = colors.textSecondary) }
                    items(rows) { Text(it, color = colors.textPrimary) }
                }
            }
        }
    }
}
