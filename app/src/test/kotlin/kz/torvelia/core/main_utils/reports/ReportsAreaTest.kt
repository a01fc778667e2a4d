/*
 * Checks ready reports, the debtors report and the report builder against a backend stub started
 * for each test. signIn redirects user.home to a temporary directory so that CSV exports land
 * there, starts the stub and sets the QA system properties to its URL. It then logs in a retail
 * user over raw HTTP, fills both session stores, builds a UserProfile and creates
 * OptioOperationsApi with no arguments; stop clears both stores and stops the stub. enterSales
 * seeds goods, two till receipts and demo orders, and returns the orders' value. Tests either add
 * that value to the till's 1 210 ₸ or compare it with the debts. Builder tests call the builder's
 * top-level functions directly, using the state holders of the private Builder class.
 */
package kz.torvelia.core.main_utils.reports

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.runComposeUiTest
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import java.io.File
import java.nio.file.Files
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kz.torvelia.auth.api.BusinessModule
import kz.torvelia.auth.api.LoginResponseDto
import kz.torvelia.auth.api.OptioAccessContext
import kz.torvelia.auth.api.OptioSessionStore
import kz.torvelia.core.access.toOptioUiRole
import kz.torvelia.core.getHttpClient
import kz.torvelia.core.operations.OperationClientPaymentDto
import kz.torvelia.core.operations.OperationCreateMovementDocumentRequest
import kz.torvelia.core.operations.OperationCreateSalesReceiptRequest
import kz.torvelia.core.operations.OperationMovementDocumentItemDto
import kz.torvelia.core.operations.OperationOpenCashierShiftRequest
import kz.torvelia.core.operations.OperationReportBuilderExportDto
import kz.torvelia.core.operations.OperationReportBuilderFilterDto
import kz.torvelia.core.operations.OperationReportBuilderPreviewDto
import kz.torvelia.core.operations.OperationReportBuilderSelectionDto
import kz.torvelia.core.operations.OperationReportBuilderTemplateDto
import kz.torvelia.core.operations.OperationUpsertProductRequest
import kz.torvelia.core.operations.OptioCoreSessionStore
import kz.torvelia.core.operations.OptioOperationsApi
import kz.torvelia.core.operations.debtorsReportQueryString
import kz.torvelia.core.presentation.WorkspaceScreenContent
import kz.torvelia.core.presentation.workspaceScreenFor
import kz.torvelia.core.utils.model.data.UserProfile
import kz.torvelia.stub.RunningStub
import kz.torvelia.stub.startBackendStub

/**
 * Ready reports and the report builder against the stand-in: a retail director sells milk (2 × 480 ₸, cash) and
 * bread (250 ₸, card) through the till and loads the demo orders (credit sales to three customers).
 */
@OptIn(ExperimentalTestApi::class)
class ReportsAreaTest {
    private lateinit var stub: RunningStub
    private lateinit var api: OptioOperationsApi
    private lateinit var profile: UserProfile
    /**
     * Temporary home directory; the exports are read back from its Downloads/Optio folder.
     */
    private lateinit var home: File

    @BeforeTest
    fun signIn() = runBlocking {
        home = Files.createTempDirectory("reports-home").toFile()
        // Set before any export, so the CSV written by the sales report lands under home.
        System.setProperty("user.home", home.path)
        stub = startBackendStub(port = 0)
        // Both QA properties are set before api is built at the end of signIn, because that
        // OptioOperationsApi gets no base URL of its own.
        System.setProperty("optio.desktop.qa", "true")
        System.setProperty("optio.desktop.qa.endpoint", stub.baseUrl)
        // The raw login response is decoded into LoginResponseDto, whose user part supplies the
        // role, branch and permissions that profile needs.
        val login = getHttpClient().post("${stub.baseUrl}/api/auth/login") {
            contentType(ContentType.Application.Json)
            setBody(buildJsonObject { put("phone", "+77020000001"); put("password", "retail123"); put("platform", "desktop") })
        }.body<LoginResponseDto>()
        OptioCoreSessionStore.setSession(login.token, login.userId, login.organizationId)
        // Two separate session stores are filled from the same login; stop() clears both.
        OptioSessionStore.set(OptioAccessContext(login.token, login.organizationId, login.balanceTenge, login.module, login.balanceVisible))
        // role is mapped to the UI role, while subRole keeps the backend role unchanged.
        profile = UserProfile(
            username = login.user.fullName, role = login.user.role.toOptioUiRole(), module = login.module.name, subRole = login.user.role,
            organizationId = login.organizationId, branchId = login.user.branchId, permissions = login.user.permissions, accessRole = login.user.kind,
        )
        api = OptioOperationsApi()
    }

    @AfterTest
    fun stop() {
        OptioSessionStore.clear()
        OptioCoreSessionStore.clear()
        stub.stop()
    }

    /** The till's two receipts and the demo orders; answers what the orders are worth. */
    private suspend fun enterSales(): Long {
        // The warehouse of the user's own branch; first throws if the stub has none.
        val warehouse = api.listWarehouses(forceRefresh = true).getOrThrow().first { it.branchId == profile.branchId }
        // Both products are saved in order and destructured as milk, then bread.
        val (milk, bread) = listOf(
            OperationUpsertProductRequest(sku = "MLK-1", name = "Молоко 1 л", salePriceTenge = 480, purchasePriceTenge = 350),
            OperationUpsertProductRequest(sku = "BRD-1", name = "Хлеб белый", salePriceTenge = 250, purchasePriceTenge = 180),
        ).map { api.saveProduct(it).getOrThrow() }
        // Ten of each are received at purchase price, so the receipts below have stock to sell.
        api.createMovementDocumentOnline(OperationCreateMovementDocumentRequest(type = "GOODS_IN", warehouseId = warehouse.id,
            items = listOf(milk, bread).map { OperationMovementDocumentItemDto(productId = it.id, productName = it.name, quantity = 10.0, priceTenge = it.purchasePriceTenge) })).getOrThrow()
        // The receipts need an open shift; it is opened with 1 000 in the till.
        val shift = api.openCashierShift(OperationOpenCashierShiftRequest(warehouse.id, 1_000, "open-1")).getOrThrow()
        // Milk is 2 × 480 = 960 paid in cash and bread is 1 × 250 = 250 by card. The SKU doubles
        // as each receipt's idempotency key, so the two keys differ.
        listOf(Triple(milk, 2.0, "CASH"), Triple(bread, 1.0, "CARD")).forEach { (product, quantity, method) ->
            api.createSalesReceiptOnline(OperationCreateSalesReceiptRequest(idempotencyKey = product.sku, warehouseId = warehouse.id, shiftId = shift.id, paymentMethod = method,
                items = listOf(OperationMovementDocumentItemDto(productId = product.id, productName = product.name, quantity = quantity, priceTenge = product.salePriceTenge)))).getOrThrow()
        }
        api.seedDemoData().getOrThrow()
        // Sums quantity × price per line over the SALE documents, each line truncated to Long. The
        // till receipts are not part of this total, which is why the tests add 1 210 separately.
        return api.listMovementDocuments(type = "SALE", forceRefresh = true).getOrThrow().sumOf { doc -> doc.items.sumOf { (it.quantity * it.priceTenge).toLong() } }
    }

    @Test
    fun readyReportsShowTheEnteredSalesAndExportTheSalesCsv() = runComposeUiTest {
        val orders = runBlocking { enterSales() }
        setContent { ReadyReportsScreen(profile, api = api) }
        // 960 + 250 from the till plus the orders' value, formatted the way the report shows it.
        waitUntil(timeoutMillis = 20_000) { onAllNodesWithText(formatReportTenge(1_210 + orders)).fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText("Касса").performClick()
        // Cash 960 and card 250, from the two receipts.
        waitUntil { onAllNodesWithText("Наличные: 960 ₸ · Безнал: 250 ₸").fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText("Продажи").performClick()
        onNodeWithText("Резюме экспорта").performClick()
        // The export finishes asynchronously; its success message is matched as a substring.
        waitUntil(timeoutMillis = 20_000) { onAllNodesWithText("CSV открыт", substring = true).fetchSemanticsNodes().isNotEmpty() }
        val csv = File(home, "Downloads/Optio/optio-sales-report.csv").readText()
        // Each line is name;quantity;amount, with the quantity printed as a Double.
        assertTrue("Молоко 1 л;2.0;960" in csv, csv)
        assertTrue("Хлеб белый;1.0;250" in csv, csv)
        // An inverted period empties the report; its filters stay to be changed back.
        onAllNodes(hasSetTextAction())[0].performTextReplacement("2099-01-01")
        onNodeWithText("Нет данных по выбранным фильтрам.").assertExists()
        onNodeWithText("Применить").assertExists()
    }

    @Test
    fun paymentsCardCountsThePaymentsItSumsAndANegativeSumKeepsItsMinus() {
        val payments = listOf(
            OperationClientPaymentDto("p1", "org", amountTenge = 100, createdAt = 0),
            OperationClientPaymentDto("p2", "org", amountTenge = 50, status = "CANCELLED", createdAt = 0),
        )
        // The title goes through readyReportText, so the lookup holds whatever language the texts
        // resolve to.
        val card = kpiMetrics(ReadyReportData(payments = payments)).single { it.title == readyReportText("Оплаты") }
        // p2 is CANCELLED, so both the sum and the count come from p1 alone: 100 ₸ over one
        // document.
        assertEquals("100 ₸" to readyReportText("Документов: {value}", "value" to "1"), card.value to card.subtitle)
        // A negative amount keeps its minus sign and is grouped by thousands with spaces.
        assertEquals("-123 456 ₸", formatReportTenge(-123_456))
    }

    @Test
    fun retailFinanceMenuOpensTheFinanceTabsOfTheReadyReports() = runComposeUiTest {
        runBlocking { enterSales() }
        // workspaceScreenFor is nullable; !! fails the test if the retail module has no "finance"
        // screen.
        setContent { WorkspaceScreenContent(workspaceScreenFor(BusinessModule.RETAIL_OUTLET, "finance")!!, profile) }
        onNodeWithText("Касса").performClick()
        waitUntil(timeoutMillis = 20_000) { onAllNodesWithText("Наличные: 960 ₸ · Безнал: 250 ₸").fetchSemanticsNodes().isNotEmpty() }
        // The finance entry opens the finance tabs without the KPI tab.
        assertTrue(onAllNodesWithText("KPI").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun debtorsReportSumsTheOrdersAndDrillsDownToTheDocuments() = runBlocking {
        val orders = enterSales()
        // A limit of 100 keeps all the debtors on one page.
        val report = api.getFinanceDebtorsReport(debtorsReportQueryString(limit = 100)).getOrThrow()
        // No payments were taken, so the whole order value is outstanding.
        assertEquals(orders, report.totalOutstandingDebtTenge)
        assertEquals(3, report.debtorCount)
        val first = report.rows.first()
        // Drilling into the first debtor, the unpaid amounts of its documents add up to that
        // debtor's row.
        val details = api.getFinanceDebtorDetails(first.debtorLookupId(), "").getOrThrow()
        assertEquals(first.outstandingDebtTenge, details.documents.sumOf { it.unpaidAmountTenge })
        // The demo orders are dated today with no payment term: nothing is overdue yet.
        assertEquals(0, api.getFinanceDebtorsReport(debtorsReportQueryString(overdueOnly = true)).getOrThrow().rows.size)
    }

    /**
     * Holds one mutable state holder per piece of builder state, so the builder's top-level
     * functions can be run and inspected without a screen.
     */
    private class Builder {
        val running = mutableStateOf(false)
        val moduleKey = mutableStateOf("sales")
        val documentKey = mutableStateOf("")
        val rows = mutableStateOf(emptyList<OperationReportBuilderSelectionDto>())
        val columns = mutableStateOf(emptyList<OperationReportBuilderSelectionDto>())
        val filters = mutableStateOf(emptyList<OperationReportBuilderFilterDto>())
        val values = mutableStateOf(emptyList<OperationReportBuilderSelectionDto>())
        val name = mutableStateOf("")
        val access = mutableStateOf("ORGANIZATION")
        val parent = mutableStateOf<String?>(null)
        val preview = mutableStateOf<OperationReportBuilderPreviewDto?>(null)
        val export = mutableStateOf<OperationReportBuilderExportDto?>(null)
        val progress = mutableStateOf<String?>(null)
        val message = mutableStateOf("")
        val isError = mutableStateOf(false)
        val step = mutableStateOf(ReportMobileStep.Document)
        val target = mutableStateOf<ReportFieldTarget?>(null)
        val templates = mutableStateOf(emptyList<OperationReportBuilderTemplateDto>())
        /**
         * This is a getter, so each access builds a new ApplyTemplateReference. All of them share
         * this Builder's holders, so applying a template writes into them.
         */
        val apply get() = ApplyTemplateReference(moduleKey, documentKey, rows, columns, filters, values, name, access, parent, preview, export, progress, message, isError, step, target)
    }

    @Test
    fun builderMakesSalesByProductExportsItAndReopensItFromATemplate() = runBlocking {
        enterSales()
        val b = Builder()
        val document = api.reportBuilderModules().modules.first { it.key == "sales" }.documents.first()
        // Selects the sales document into b's holders. With true, a draft saved for the document
        // is restored, as the draft test shows.
        applyDocument(b.documentKey, b.preview, b.export, b.progress, b.step, b.target, b.moduleKey, b.rows, b.columns, b.filters, b.values, document, true)
        b.rows.value = listOf(OperationReportBuilderSelectionDto("product", "Товар"))
        b.values.value = listOf(OperationReportBuilderSelectionDto("amount", "Сумма", "sum"))
        // The RETAIL channel filter keeps only the till sales: the preview below holds milk and
        // bread but none of the demo orders.
        b.filters.value = listOf(OperationReportBuilderFilterDto("channel", values = listOf("RETAIL")))
        // coroutineScope returns only after the work that previewReport launches into it is done,
        // so the preview is ready for the asserts.
        coroutineScope { previewReport(document, this, b.running, b.message, b.isError, api, b.moduleKey, b.rows, b.columns, b.filters, b.values, b.preview, b.export, b.progress, b.step) }
        // Value columns are keyed as the field key plus the aggregation; here "amount" and "sum"
        // give amount_sum.
        assertEquals(listOf(mapOf("product" to "Молоко 1 л", "amount_sum" to "960"), mapOf("product" to "Хлеб белый", "amount_sum" to "250")), b.preview.value!!.rows)
        // 960 + 250 = 1 210.
        assertEquals(1_210.0, b.preview.value!!.totals["amount_sum"])
        b.name.value = "Продажи по товарам"
        coroutineScope { export(document, this, b.running, b.progress, b.message, b.isError, api, b.moduleKey, b.rows, b.columns, b.filters, b.values, b.name, b.export, "CSV") }
        // The header comes from the field labels, ';' separates cells and a newline follows every
        // row, including the last.
        assertEquals("Товар;Сумма\nМолоко 1 л;960\nХлеб белый;250\n", b.export.value!!.content)
        coroutineScope { saveTemplate(document, this, b.name, b.message, b.isError, b.running, api, b.access, b.parent, b.moduleKey, b.rows, b.columns, b.filters, b.values, b.templates) }
        // The saved template is put into b.templates, which then holds only this one.
        val saved = b.templates.value.single()
        applyDocument(b.documentKey, b.preview, b.export, b.progress, b.step, b.target, b.moduleKey, b.rows, b.columns, b.filters, b.values, document, false)
        // The rows are emptied so that the asserts below prove applying the template restores
        // them.
        b.rows.value = emptyList()
        b.apply(saved)
        assertEquals(listOf("product"), b.rows.value.map { it.fieldKey })
        // The filters come back with their values too.
        assertEquals(listOf("RETAIL"), b.filters.value.single().values)
    }

    @Test
    fun builderRefusesAPlanWithoutFieldsAndATemplateWithoutAName() = runComposeUiTest {
        setContent { ReportBuilderScreen(api) }
        waitUntil(timeoutMillis = 20_000) { onAllNodesWithText("Продажи").fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText("Продажи").performClick()
        waitUntil { onAllNodesWithText("Строки продаж").fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText("Предпросмотр").performClick()
        // Asking for a preview with no fields picked is refused with this message.
        waitUntil(timeoutMillis = 20_000) { onAllNodesWithText("Выберите хотя бы одно поле для строк, колонок или значений").fetchSemanticsNodes().isNotEmpty() }
        // A template without a name is refused before any request.
        val b = Builder()
        val document = runBlocking { api.reportBuilderModules() }.modules.first { it.key == "sales" }.documents.first()
        runBlocking { coroutineScope { saveTemplate(document, this, b.name, b.message, b.isError, b.running, api, b.access, b.parent, b.moduleKey, b.rows, b.columns, b.filters, b.values, b.templates) } }
        assertEquals("Введите название шаблона.", b.message.value)
        // The server has no template afterwards, so nothing was sent.
        assertTrue(runBlocking { api.reportBuilderTemplates() }.templates.isEmpty())
    }

    @Test
    fun builderDraftComesBackWhenTheDocumentIsOpenedAgain() {
        val b = Builder()
        // A stock document is opened while a draft is stored under the Builder's default module
        // key "sales" and this document's key. applyDocument with true restores that draft's rows.
        val document = runBlocking { api.reportBuilderModules() }.modules.first { it.key == "stock" }.documents.first()
        ReportBuilderDraftStore.save(ReportBuilderDraftDto("sales", document.key, rows = listOf(OperationReportBuilderSelectionDto("warehouse"))))
        applyDocument(b.documentKey, b.preview, b.export, b.progress, b.step, b.target, b.moduleKey, b.rows, b.columns, b.filters, b.values, document, true)
        assertEquals(listOf("warehouse"), b.rows.value.map { it.fieldKey })
        // Once the draft is cleared, applying the document again leaves the rows empty.
        ReportBuilderDraftStore.clear("sales", document.key)
        applyDocument(b.documentKey, b.preview, b.export, b.progress, b.step, b.target, b.moduleKey, b.rows, b.columns, b.filters, b.values, document, true)
        assertTrue(b.rows.value.isEmpty())
    }
}
