/*
 * The report centre's root: a tab per ReadyReportTab (the retail finance section: financeTabs
 * alone), each drawn in the ReportScreen frame. KPI,
 * sales, payments, cash, Form 910, product tax, sales-rep ranking and forecast compute from the
 * records loadReadyReportData reads; stock, tax profile and debtors come from their backend
 * reports; the builder tab is ReportBuilderScreen. Finance tabs need canViewFinanceReports, the
 * sales CSV canExportFinanceReports; without canViewCompanyWideReports the debtors report stays on
 * the user's branch.
 */
package kz.torvelia.core.main_utils.reports

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kz.torvelia.core.access.canExportFinanceReports
import kz.torvelia.core.access.canViewCompanyWideReports
import kz.torvelia.core.access.canViewFinanceReports
import kz.torvelia.core.operations.OperationAnalyticsStockReportSummaryDto
import kz.torvelia.core.operations.OperationFinanceDebtorDetailsDto
import kz.torvelia.core.operations.OperationFinanceDebtorsReportDto
import kz.torvelia.core.operations.OperationFinanceReceivableDto
import kz.torvelia.core.operations.OperationFinanceTaxProfileDto
import kz.torvelia.core.operations.OptioOperationsApi
import kz.torvelia.core.operations.debtorsReportQueryString
import kz.torvelia.core.theme.optioColors
import kz.torvelia.core.utils.model.data.UserProfile

/**
 * Draws a static page as one scrolling column: the title and description go through
 * readyReportText, and the content follows them. Here it is used only for the no-access message.
 */
@Composable
internal fun ReportPage(title: String, description: String, content: @Composable () -> Unit) {
    // Padding comes after verticalScroll, so it scrolls with the content instead of framing the
    // viewport.
    Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(readyReportText(title), fontSize = 20.sp, fontWeight = FontWeight.Bold, color = optioColors().textPrimary)
        Text(readyReportText(description), fontSize = 13.sp, color = optioColors().textSecondary)
        content()
    }
}

/** A plain table: the headers, then one line per row, every cell the same width. */
@Composable
internal fun ReportTable(headers: List<String>, rows: List<List<String>>, modifier: Modifier = Modifier) {
    // The whole table scrolls sideways, so columns never wrap. At 150 dp per cell, a four-column
    // table needs 600 dp. Rows are not checked against the header count, so a row with extra cells
    // just runs wider.
    Column(modifier.horizontalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // Only header labels go through readyReportText. Cell strings are shown as given, so
        // callers pass them through it themselves where needed, as the details rows do.
        Row { headers.forEach { Text(readyReportText(it), Modifier.width(150.dp), fontWeight = FontWeight.Bold, fontSize = 13.sp) } }
        rows.forEach { row -> Row { row.forEach { Text(it, Modifier.width(150.dp), fontSize = 13.sp) } } }
    }
}

/**
 * Each pair is a label and the state its text field edits directly. Typing updates the state, and
 * everything that reads it, on every keystroke. onApply runs only on the button. Values are not
 * checked. The period filters compare dates as strings, so only yyyy-MM-dd text sorts correctly.
 */
@Composable
private fun DateFilters(vararg fields: Pair<String, MutableState<String>>, onApply: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        fields.forEach { (label, state) ->
            OutlinedTextField(state.value, { state.value = it }, label = { Text(readyReportText(label)) }, singleLine = true, modifier = Modifier.width(170.dp))
        }
        OutlinedButton(onClick = onApply) { Text(readyReportText("Применить")) }
    }
}

/**
 * Selects a debtor, sets the panel mode and clears the old error right away, so the panel opens
 * before any answer comes. The details request runs in scope and sends the report's current
 * period, branch and aging bucket. The previous debtorDetails stay in place until the answer
 * arrives, but the panel shows its loading text ahead of details once detailsLoading is true.
 */
internal fun openDebtorDetails(
    scope: CoroutineScope,
    selectedDebtor: MutableState<OperationFinanceReceivableDto?>,
    detailsMode: MutableState<DebtorDetailsMode>,
    detailsLoading: MutableState<Boolean>,
    detailsError: MutableState<String>,
    debtorDetails: MutableState<OperationFinanceDebtorDetailsDto?>,
    api: OptioOperationsApi,
    periodFrom: MutableState<String>,
    periodTo: MutableState<String>,
    branchId: MutableState<String>,
    agingBucket: MutableState<String>,
    debtor: OperationFinanceReceivableDto,
    mode: DebtorDetailsMode,
) {
    selectedDebtor.value = debtor
    detailsMode.value = mode
    detailsError.value = ""
    // A result is applied only if the same debtor object is still selected, checked by identity. A
    // late answer for a row the user has left or closed therefore can't overwrite the newer
    // selection. Example: open A, then B; if A's answer lands last, selectedDebtor is B and A's
    // answer is dropped.
    scope.launch {
        detailsLoading.value = true
        // The details keep the report's current filters.
        api.getFinanceDebtorDetails(debtor.debtorLookupId(), debtorsReportQueryString(periodFrom.value, periodTo.value, branchId.value, agingBucket = agingBucket.value))
            .onSuccess { if (selectedDebtor.value === debtor) debtorDetails.value = it }
            .onFailure { if (selectedDebtor.value === debtor) { debtorDetails.value = null; detailsError.value = it.message?.takeIf { m -> m.isNotBlank() } ?: readyReportText("Детализация клиента недоступна.") } }
        // Loading is cleared only when nothing is selected or this debtor is still selected. If
        // another debtor was opened meanwhile, that later request set the flag itself and will
        // clear it when it finishes, so clearing here would hide its loading text early. After
        // Close sets the selection to null, this request still clears the flag.
        if (selectedDebtor.value.let { it == null || it === debtor }) detailsLoading.value = false
    }
}

/**
 * Draws the debtor rows with fixed 130 dp cells and one button per action the row offers. Each
 * button hands its row to the matching callback, so the caller decides what opening means.
 */
@Composable
internal fun DebtorsOverviewTable(
    rows: List<OperationFinanceReceivableDto>,
    selectedDebtorId: String,
    onOpenCustomer: (OperationFinanceReceivableDto) -> Unit,
    onOpenDocuments: (OperationFinanceReceivableDto) -> Unit,
    onOpenPayments: (OperationFinanceReceivableDto) -> Unit,
    onOpenAging: (OperationFinanceReceivableDto) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(modifier.horizontalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Row { listOf("Дебитор", "Долг", "Просрочка", "Лимит", "Старый документ", "Действия").forEach { Text(readyReportText(it), Modifier.width(130.dp), fontWeight = FontWeight.Bold, fontSize = 13.sp) } }
        rows.forEach { row ->
            val selected = row.debtorLookupId() == selectedDebtorId
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Cells follow the header order: name, debt, overdue, limit, oldest document. A
                // blank name shows a placeholder label. A limit of zero or less shows "-". A blank
                // oldest-document number falls back to that document's date. The whole row takes
                // the danger colour when creditLimitExceeded is set.
                listOf(row.customerName.ifBlank { readyReportText("Без клиента") }, formatReportTenge(row.outstandingDebtTenge), formatReportTenge(row.overdueDebtTenge),
                    if (row.creditLimitTenge > 0) formatReportTenge(row.creditLimitTenge) else "-", row.oldestUnpaidDocumentNumber.ifBlank { row.oldestUnpaidDocumentDate })
                    .forEach { Text(it, Modifier.width(130.dp), fontSize = 13.sp, fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal, color = if (row.creditLimitExceeded) optioColors().danger else optioColors().textPrimary) }
                // Buttons appear only for the actions availableDebtorActions returns, so a row may
                // show fewer than four.
                row.availableDebtorActions().forEach { action ->
                    val (label, open) = when (action) {
                        DebtorDrillDownAction.OpenCustomer -> "Клиент" to onOpenCustomer
                        DebtorDrillDownAction.OpenDocuments -> "Документы" to onOpenDocuments
                        DebtorDrillDownAction.OpenPayments -> "Оплаты" to onOpenPayments
                        // The oldest-document action goes to onOpenAging, so the caller's aging
                        // callback decides what it opens.
                        DebtorDrillDownAction.OpenOldestDocument -> "Старейший" to onOpenAging
                    }
                    TextButton(onClick = { open(row) }) { Text(readyReportText(label), fontSize = 12.sp) }
                }
            }
        }
    }
}

/**
 * Shows the details that openDebtorDetails loads into the shared states, and lets the user switch
 * mode or close the panel.
 */
@Composable
internal fun DebtorsDetailsPanel(
    selectedDebtor: MutableState<OperationFinanceReceivableDto?>,
    debtorDetails: MutableState<OperationFinanceDebtorDetailsDto?>,
    detailsLoading: MutableState<Boolean>,
    detailsError: MutableState<String>,
    detailsMode: MutableState<DebtorDetailsMode>,
    modifier: Modifier = Modifier,
) {
    Card(modifier) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // A chip only changes detailsMode and makes no request. The one loaded details
                // object holds the customer summary, the documents and the payments, and the when
                // below picks which one to draw.
                DebtorDetailsMode.entries.forEach { mode -> FilterChip(selected = detailsMode.value == mode, onClick = { detailsMode.value = mode }, label = { Text(readyReportText(mode.title)) }) }
                // Close resets the selection, details and error, but not detailsLoading. If a
                // request is still running, its identity check drops the answer, and its last step
                // clears the flag because the selection is now null.
                TextButton(onClick = { selectedDebtor.value = null; debtorDetails.value = null; detailsError.value = "" }) { Text(readyReportText("Закрыть")) }
            }
            Text(readyReportText("Details сохраняют текущие фильтры отчета"), fontSize = 12.sp, color = optioColors().textSecondary)
            val details = debtorDetails.value
            // Branch order matters. Loading wins over an error, an error wins over missing
            // details, and only then does the mode pick the table. Details from a previous debtor
            // stay hidden while detailsLoading is true.
            when {
                detailsLoading.value -> Text(readyReportText("Загружаю детализацию..."))
                detailsError.value.isNotBlank() -> Text(detailsError.value, color = optioColors().danger)
                details == null -> Text(readyReportText("Выберите строку дебитора."))
                detailsMode.value == DebtorDetailsMode.Customer -> ReportTable(listOf("Поле", "Значение"), listOf(
                    listOf(readyReportText("Клиент"), details.customer.customerName),
                    listOf(readyReportText("Ответственный"), details.customer.responsibleSalesRep.ifBlank { "-" }),
                    listOf(readyReportText("Долг"), formatReportTenge(details.customer.outstandingDebtTenge)),
                    listOf(readyReportText("Просрочка"), formatReportTenge(details.customer.overdueDebtTenge)),
                    listOf(readyReportText("Кредитный лимит"), formatReportTenge(details.customer.creditLimitTenge)),
                    listOf(readyReportText("Старейший документ"), details.customer.oldestUnpaidDocumentNumber.ifBlank { "-" }),
                    listOf(readyReportText("Последняя оплата"), details.customer.lastPaymentDate.ifBlank { "-" }),
                ))
                // Documents mode shows one line per unpaid document, or a message when there are
                // none. Any mode not matched above falls into the else branch, which shows payment
                // allocations.
                detailsMode.value == DebtorDetailsMode.Documents ->
                    if (details.documents.isEmpty()) Text(readyReportText("Нет unpaid документов по выбранным фильтрам."))
                    else ReportTable(listOf("Документ", "Дата", "Срок", "Сумма", "Оплачено", "Долг", "Дней"), details.documents.map {
                        listOf(it.documentNumber, it.documentDate, it.dueDate, formatReportTenge(it.originalAmountTenge), formatReportTenge(it.paidAmountTenge), formatReportTenge(it.unpaidAmountTenge), it.overdueDays.toString())
                    })
                else ->
                    if (details.payments.isEmpty()) Text(readyReportText("История распределения оплат пуста."))
                    else ReportTable(listOf("Номер", "Дата", "Сумма", "Распределено", "Документ", "Переплата", "Метод"), details.payments.map {
                        listOf(it.paymentNumber, it.paymentDate, formatReportTenge(it.paymentAmountTenge), formatReportTenge(it.allocatedAmountTenge), it.allocatedToDocumentNumber, formatReportTenge(it.remainingOverpaymentTenge), it.paymentMethod)
                    })
            }
        }
    }
}

/** The finance tabs: gated by canViewFinanceReports, and the tabs the retail menu's finance section shows. */
val financeTabs = listOf(ReadyReportTab.Payments, ReadyReportTab.Debtors, ReadyReportTab.Cash, ReadyReportTab.Form910, ReadyReportTab.TaxProfile, ReadyReportTab.ProductTax)

/**
 * Root composable of the report centre. tabs must not be empty, because its first entry is the
 * starting tab; first() throws otherwise. The default api is remembered, so one client serves the
 * screen's whole life.
 */
@Composable
fun ReadyReportsScreen(
    profile: UserProfile,
    selectedManagementLevel: String = "",
    api: OptioOperationsApi = remember { OptioOperationsApi() },
    tabs: List<ReadyReportTab> = ReadyReportTab.entries,
) {
    val scope = rememberCoroutineScope()
    val tab = remember { mutableStateOf(tabs.first()) }
    // Starts as an empty ReadyReportData, so local tabs show no rows until the first load ends.
    // loading starts true, so those tabs don't report empty in the meantime.
    val data = remember { mutableStateOf(ReadyReportData()) }
    val loading = remember { mutableStateOf(true) }
    val today = remember { LocalDate.now() }
    // The sales period defaults to the last 30 days. LocalDate.toString gives yyyy-MM-dd, the same
    // form as the first ten characters of record dates, and that is what lets inPeriod compare
    // them as strings.
    val periodFrom = remember { mutableStateOf(today.minusDays(30).toString()) }
    val periodTo = remember { mutableStateOf(today.toString()) }
    val search = remember { mutableStateOf("") }
    val exportMessage = remember { mutableStateOf("") }
    // null means no message. Through base it is every tab's exportMessage except Sales, which
    // swaps in its own exportMessage state.
    val backendMessage = remember { mutableStateOf<String?>(null) }
    val stockReport = remember { mutableStateOf<OperationAnalyticsStockReportSummaryDto?>(null) }
    val taxProfile = remember { mutableStateOf<OperationFinanceTaxProfileDto?>(null) }
    // This one flag sets the company-wide filter label here. In DebtorsTab it also sets whether
    // the branch field starts empty and can be edited.
    val companyWide = profile.canViewCompanyWideReports(selectedManagementLevel)
    // Replaces the whole data set in one write. Lists that fail to load come back as lines in
    // issues, so there is no failure branch here.
    fun reload() {
        scope.launch {
            loading.value = true
            data.value = loadReadyReportData(api)
            loading.value = false
        }
    }
    // Keyed on Unit, so the local load runs once when the screen enters composition, not on every
    // tab change.
    LaunchedEffect(Unit) { reload() }
    // Runs again on each tab change. It first clears the previous tab's backend message, then
    // refreshes only the stock or tax profile report; other tabs fetch nothing here.
    LaunchedEffect(tab.value) {
        backendMessage.value = null
        when (tab.value) {
            ReadyReportTab.Stock -> stockReportBackendRefresh(api, backendMessage, stockReport)
            ReadyReportTab.TaxProfile -> taxProfileReportBackendRefresh(api, backendMessage, taxProfile)
            else -> Unit
        }
    }
    Column(Modifier.fillMaxSize()) {
        // tab is only ever set to an entry of tabs, so indexOf always finds it.
        ScrollableTabRow(selectedTabIndex = tabs.indexOf(tab.value), edgePadding = 8.dp) {
            tabs.forEach { entry -> Tab(selected = tab.value == entry, onClick = { tab.value = entry }, text = { Text(entry.title) }) }
        }
        val current = tab.value
        // The builder returns before the access check, the shell and the shared data are used, and
        // draws its own screen.
        if (current == ReadyReportTab.Builder) {
            ReportBuilderScreen(api)
            return@Column
        }
        // For finance tabs the view permission is checked before any report is built, and the
        // message page takes the tab's place.
        if (current in financeTabs && !profile.canViewFinanceReports()) {
            ReportPage(current.title, "Финансы и налоги") { Text(readyReportText("Нет доступа к финансовым отчетам."), color = optioColors().danger) }
            return@Column
        }
        val report = data.value
        // Shell settings shared by all tabs. Each branch copies them and overrides the
        // description, empty flag or other fields it needs. The company-wide label is added only
        // when companyWide is true.
        val base = ReportShellModel(
            title = current.title, description = "", loading = loading.value, issues = report.issues,
            activeFilters = if (companyWide) listOf(readyReportText("Отчёты по всей компании · {module}", "module" to profile.module.orEmpty())) else emptyList(),
            exportMessage = backendMessage.value.orEmpty(),
        )
        when (current) {
            // Shows the KPI cards from the local data in a sideways-scrolling strip. Refresh
            // reloads all local data, and there is no export.
            ReadyReportTab.Overview -> ReportScreen(base.copy(description = "Ключевые показатели компании из backend и локального cache"), ::reload, {}) {
                Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    kpiMetrics(report).forEach { metric ->
                        Card { Column(Modifier.padding(12.dp).width(170.dp)) {
                            Text(metric.title, fontSize = 12.sp, color = optioColors().textSecondary)
                            Text(metric.value, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                            if (metric.subtitle.isNotBlank()) Text(metric.subtitle, fontSize = 12.sp, color = optioColors().textSecondary)
                        } }
                    }
                }
            }
            ReadyReportTab.Sales -> {
                // Rebuilt from the local data on every recomposition, so edits to the period or
                // search fields filter the table at once, without a new load.
                val rows = salesReportRows(report, periodFrom.value, periodTo.value, search.value)
                // empty is true only once loading has ended, so the empty state doesn't flash
                // during the first load.
                val model = base.copy(description = "Продажи, возвраты, средний чек и товарная детализация", empty = rows.isEmpty() && !loading.value,
                    exportEnabled = profile.canExportFinanceReports(), exportMessage = exportMessage.value)
                // Export runs the CSV export with the same period and search states and writes its
                // outcome into exportMessage, which this tab shows instead of the backend message.
                ReportScreen(model, ::reload, { scope.launch { salesReportCsvExport(api, exportMessage, periodFrom, periodTo, search) } },
                    filters = { DateFilters("С" to periodFrom, "По" to periodTo, "Поиск" to search) {} }) {
                    ReportTable(listOf("Дата", "Чеки", "Сумма", "Кол-во"), rows.map { listOf(it.date, it.documents.toString(), formatReportTenge(it.amountTenge), formatQuantity(it.quantity)) })
                }
            }
            // Uses the backend stock report once it has arrived, and until then the local stock
            // balances with fewer columns.
            ReadyReportTab.Stock -> {
                val backend = stockReport.value
                // Empty is reported only for a backend report that came back with no rows, not
                // while it is still missing.
                val model = base.copy(description = "Остатки, стоимость склада и риск дефицита", empty = backend != null && backend.rows.isEmpty(), nextActions = backend?.nextActions.orEmpty())
                // Refresh here reloads only the backend stock report, not the shared local data.
                ReportScreen(model, { scope.launch { stockReportBackendRefresh(api, backendMessage, stockReport) } }, {}) {
                    if (backend != null) {
                        Text("SKU: ${backend.totalSkuCount} · ${readyReportText("Стоимость")}: ${formatReportTenge(backend.totalStockValueTenge)} · LOW: ${backend.lowStockSkuCount} · OUT: ${backend.outOfStockSkuCount}")
                        ReportTable(listOf("Товар", "Склад", "Остаток", "Резерв", "Стоимость", "Дней", "Статус"), backend.rows.map {
                            // The days-left cell shows "-" when average daily sales are zero or
                            // less.
                            listOf(it.productName, it.warehouseName, formatQuantity(it.quantity), formatQuantity(it.reservedQuantity), formatReportTenge(it.stockValueTenge),
                                if (it.averageDailySalesQuantity > 0) formatQuantity(it.forecastDaysLeft) else "-", it.status)
                        })
                    } else {
                        ReportTable(listOf("Товар", "Склад", "Остаток", "Резерв"), report.stock.map { listOf(it.productName, it.warehouseName, formatQuantity(it.quantity), formatQuantity(it.reservedQuantity)) })
                    }
                }
            }
            ReadyReportTab.Payments -> {
                // The header's first total counts every payment whatever its status. The second
                // counts only payments with status ACCEPTED.
                val accepted = report.payments.filter { it.status == "ACCEPTED" }
                ReportScreen(base.copy(description = "Оплаты клиентов, суммы, способы и статусы проведения", empty = report.payments.isEmpty() && !loading.value), ::reload, {}) {
                    Text("${readyReportText("Оплат")}: ${report.payments.size} · ${readyReportText("Сумма")}: ${formatReportTenge(report.payments.sumOf { it.amountTenge })} · ${readyReportText("Проведено")}: ${formatReportTenge(accepted.sumOf { it.amountTenge })}")
                    ReportTable(listOf("Номер", "Дата", "Клиент", "Способ", "Статус", "Сумма"), report.payments.map {
                        listOf(it.paymentNumber, it.paymentDate.take(10), it.counterpartyName, it.paymentMethod, it.status, formatReportTenge(it.amountTenge))
                    })
                }
            }
            // Debtors keeps its own states and backend report and doesn't use the local data.
            ReadyReportTab.Debtors -> DebtorsTab(api, profile, companyWide, base, today)
            ReadyReportTab.Cash -> {
                val rows = cashReportRows(report)
                ReportScreen(base.copy(description = "Касса, способы оплаты, возвраты и сверка смен", empty = rows.isEmpty() && !loading.value), ::reload, {}) {
                    // Both header totals add up the daily rows, so they match the table's columns.
                    Text("${readyReportText("Наличные")}: ${formatReportTenge(rows.sumOf { it.cashInTenge })} · ${readyReportText("Безнал")}: ${formatReportTenge(rows.sumOf { it.nonCashTenge })}")
                    ReportTable(listOf("Дата", "Наличные", "Безнал", "Документы"), rows.map { listOf(it.date, formatReportTenge(it.cashInTenge), formatReportTenge(it.nonCashTenge), it.documentCount.toString()) })
                    Text(readyReportText("Касса точнее работает, когда продажи/оплаты имеют payment method: CASH, CARD, KASPI или BANK."), fontSize = 12.sp, color = optioColors().textSecondary)
                }
            }
            ReadyReportTab.Form910 -> {
                // These period states are remembered inside this branch, so they reset to the
                // half-year start and today each time the tab is left and opened again. They are
                // separate from the sales period.
                val from = remember { mutableStateOf(halfYearStart(today).toString()) }
                val to = remember { mutableStateOf(today.toString()) }
                // Gross is the sum of the period's daily sales. Returns dated in the same period
                // are subtracted to give net.
                val draft = form910Draft(report, from.value, to.value)
                ReportScreen(base.copy(title = "Форма 910 · подготовка", description = "Черновик оборота для сверки с бухгалтером"), ::reload, {}) {
                    DateFilters("С даты" to from, "По дату" to to) {}
                    ReportTable(listOf("Оборот", "Коррекции", "Net оборот"), listOf(listOf(formatReportTenge(draft.grossTenge), formatReportTenge(draft.returnsTenge), formatReportTenge(draft.netTenge))))
                    ReportTable(listOf("Дата", "Чеки", "Сумма"), draft.days.map { listOf(it.date, it.documents.toString(), formatReportTenge(it.amountTenge)) })
                    Text(readyReportText("Это не налоговая декларация. Экран собирает проверочный пакет: период, продажи, возвраты и суммы по дням для передачи бухгалтеру."), fontSize = 12.sp, color = optioColors().textSecondary)
                }
            }
            ReadyReportTab.TaxProfile -> {
                val profileDto = taxProfile.value
                // Empty stands for no profile loaded, including while the request runs. The
                // profile's readiness issues replace the local load issues.
                ReportScreen(base.copy(title = "Налоговый профиль", description = "Базовые реквизиты для кассы, НДС и бухгалтерской сверки", empty = profileDto == null, issues = profileDto?.readinessIssues.orEmpty()),
                    { scope.launch { taxProfileReportBackendRefresh(api, backendMessage, taxProfile) } }, {}) {
                    profileDto?.let { p ->
                        ReportTable(listOf("Поле", "Значение"), listOf(
                            listOf(readyReportText("Организация"), p.organizationName), listOf(readyReportText("БИН/ИИН"), p.binOrIin.ifBlank { readyReportText("Не указано") }),
                            listOf(readyReportText("Режим"), p.taxRegime), listOf(readyReportText("НДС"), readyReportText(if (p.vatPayer) "Плательщик НДС" else "Не плательщик НДС")),
                            listOf(readyReportText("Товары с НДС"), p.vatProductCount.toString()), listOf(readyReportText("Товары без НДС"), p.nonVatProductCount.toString()),
                            listOf(readyReportText("Без tax metadata"), p.missingTaxProductCount.toString()), listOf(readyReportText("Готовность"), p.readinessStatus),
                        ))
                    }
                }
            }
            ReadyReportTab.ProductTax -> {
                // One row per product, with the number of receipt and document lines carrying that
                // product's id.
                val rows = productTaxRows(report)
                ReportScreen(base.copy(title = "НДС и налоговые поля товаров", description = "Проверка карточек товара и строк документов", empty = rows.isEmpty() && !loading.value), ::reload, {}) {
                    Text("${readyReportText("Товары")}: ${rows.size} · ${readyReportText("С НДС")}: ${rows.count { it.hasVat }} · ${readyReportText("Нужно заполнить")}: ${rows.count { !it.hasTaxMetadata }}")
                    ReportTable(listOf("Товар", "Категория", "НДС", "В документах"), rows.map { listOf(it.productName, it.taxCategory.ifBlank { "-" }, it.vatLabel, it.documentLineCount.toString()) })
                }
            }
            ReadyReportTab.SalesRep -> {
                val rows = salesRepRows(report)
                ReportScreen(base.copy(description = "Результаты и конверсия торговых представителей", empty = rows.isEmpty() && !loading.value), ::reload, {}) {
                    ReportTable(listOf("ТП", "План", "Визиты", "Пропущено", "Заказы", "Сумма"), rows.map {
                        listOf(it.employeeName, it.plannedVisits.toString(), it.doneVisits.toString(), it.skippedVisits.toString(), it.orderCount.toString(), formatReportTenge(it.orderAmountTenge))
                    })
                    Text(readyReportText("Заказы привязываются к ТП по торговой точке из визитов. Когда backend добавит employeeId в документы, рейтинг станет точнее."), fontSize = 12.sp, color = optioColors().textSecondary)
                }
            }
            ReadyReportTab.Forecast -> {
                // Uses the screen's remembered today, so the 30-day window stays fixed while the
                // screen stays open.
                val rows = forecastRows(report, today)
                ReportScreen(base.copy(title = "Прогноз пополнения и продаж", description = "Черновой расчет по истории продаж и текущим остаткам", empty = rows.isEmpty() && !loading.value), ::reload, {}) {
                    ReportTable(listOf("Товар", "Остаток", "Прод/день", "Хватит", "Заказать", "Прогноз 30д"), rows.map {
                        listOf(it.productName, formatQuantity(it.currentStock), formatQuantity(it.averageDailySales), it.daysLeftLabel, formatQuantity(it.suggestedOrderQuantity), formatReportTenge(it.forecast30DaysTenge))
                    })
                }
            }
            // Never reached, because the builder tab returned earlier.
            ReadyReportTab.Builder -> Unit
        }
    }
}

/**
 * Every state is remembered inside this composable, which is composed only while the debtors tab
 * is shown. Switching away drops the filters, the selection and the loaded report, and coming back
 * loads again.
 */
@Composable
private fun DebtorsTab(api: OptioOperationsApi, profile: UserProfile, companyWide: Boolean, base: ReportShellModel, today: LocalDate) {
    val scope = rememberCoroutineScope()
    // The report period starts with no lower bound and ends today.
    val periodFrom = remember { mutableStateOf("") }
    val periodTo = remember { mutableStateOf(today.toString()) }
    // Without company-wide rights the branch starts as the user's own branch, and its field below
    // is disabled. With those rights it starts empty and can be edited.
    val branchId = remember { mutableStateOf(if (companyWide) "" else profile.branchId.orEmpty()) }
    val agingBucket = remember { mutableStateOf("") }
    val overdueOnly = remember { mutableStateOf(false) }
    val limitExceeded = remember { mutableStateOf(false) }
    val report = remember { mutableStateOf<OperationFinanceDebtorsReportDto?>(null) }
    val error = remember { mutableStateOf("") }
    val loading = remember { mutableStateOf(false) }
    val selectedDebtor = remember { mutableStateOf<OperationFinanceReceivableDto?>(null) }
    val detailsLoading = remember { mutableStateOf(false) }
    val detailsError = remember { mutableStateOf("") }
    val debtorDetails = remember { mutableStateOf<OperationFinanceDebtorDetailsDto?>(null) }
    val detailsMode = remember { mutableStateOf(DebtorDetailsMode.Customer) }
    // On success the report is stored and the error cleared. On failure the previous report stays
    // and only the error is set. At most 100 rows are requested, the same count the table shows.
    fun load() {
        scope.launch {
            loading.value = true
            // overdueOnly and limitExceeded go only to this request. Detail requests read period,
            // branch and aging bucket at the moment a row is opened, so edits not yet applied to
            // those fields already reach the details.
            api.getFinanceDebtorsReport(debtorsReportQueryString(periodFrom.value, periodTo.value, branchId.value, overdueOnly = overdueOnly.value,
                creditLimitExceededOnly = limitExceeded.value, agingBucket = agingBucket.value, limit = 100))
                .onSuccess { report.value = it; error.value = "" }
                .onFailure { error.value = it.message?.takeIf { m -> m.isNotBlank() } ?: readyReportText("Backend debtors report недоступен.") }
            loading.value = false
        }
    }
    LaunchedEffect(Unit) { load() }
    val backend = report.value
    // This tab's shell drops the local load issues and shows only this request's error, metadata
    // and next actions.
    val model = base.copy(
        title = "Отчет дебиторки", description = "Задолженность, просрочка, aging buckets и лимиты клиентов", metadata = backend?.metadata, loading = loading.value,
        error = error.value, empty = backend != null && backend.rows.isEmpty(), issues = emptyList(), nextActions = backend?.nextActions.orEmpty(),
    )
    ReportScreen(model, ::load, {}, filters = {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedTextField(periodFrom.value, { periodFrom.value = it }, label = { Text(readyReportText("С даты")) }, singleLine = true, modifier = Modifier.width(150.dp))
            OutlinedTextField(periodTo.value, { periodTo.value = it }, label = { Text(readyReportText("По дату")) }, singleLine = true, modifier = Modifier.width(150.dp))
            OutlinedTextField(branchId.value, { branchId.value = it }, label = { Text(readyReportText("Филиал ID")) }, singleLine = true, enabled = companyWide, modifier = Modifier.width(150.dp))
            Checkbox(overdueOnly.value, { overdueOnly.value = it }); Text(readyReportText("Только просрочка"))
            Checkbox(limitExceeded.value, { limitExceeded.value = it }); Text(readyReportText("Лимит превышен"))
            // Filters take effect only through this button. Editing a field changes its state, but
            // load reads the states only when called.
            OutlinedButton(onClick = ::load) { Text(readyReportText("Применить")) }
        }
    }) {
        // Nothing renders here until a report has arrived.
        backend?.let {
            Text("${readyReportText("Долг")}: ${formatReportTenge(it.totalOutstandingDebtTenge)} · ${readyReportText("Просрочка")}: ${formatReportTenge(it.totalOverdueDebtTenge)} · ${readyReportText("Клиенты")}: ${it.debtorCount}")
            BoxWithConstraints {
                // BoxWithConstraints provides the scope whose maxWidth the box uses to choose
                // between the stacked and side-by-side layouts. A new DebtorsReportBox is built on
                // each recomposition, but all its states are remembered in this tab, so the
                // selection survives.
                DebtorsReportBox(selectedDebtor, detailsLoading, detailsError, debtorDetails, detailsMode, it, scope, api, periodFrom, periodTo, branchId, agingBucket)(this)
            }
        }
    }
}
