/*
 * Checks a distributor owner's procurement, B2B supplier and catalogue work end to end against a
 * backend started in-process. Before each test, signIn points user.home at a fresh temporary
 * directory, starts the backend on a port the system picks, and directs the app's endpoint at it
 * through system properties. It then logs in with a plain Ktor request and fills both global
 * session stores and the shared profile. After each test, stop clears those stores and shuts the
 * backend down. Most tests build their data through seed and the shared api, then either drive
 * Compose screens or call presentation functions and API methods directly.
 */
package kz.torvelia.core.presentation

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import java.nio.file.Files
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kz.torvelia.auth.api.LoginResponseDto
import kz.torvelia.auth.api.OptioAccessContext
import kz.torvelia.auth.api.OptioSessionStore
import kz.torvelia.core.access.toOptioUiRole
import kz.torvelia.core.export.DocumentPdfAction
import kz.torvelia.core.getHttpClient
import kz.torvelia.core.i18n.BackendApiException
import kz.torvelia.core.operations.B2bSupplierInvitationRequest
import kz.torvelia.core.operations.B2bSupplierPrice
import kz.torvelia.core.operations.B2bSupplierProductPatch
import kz.torvelia.core.operations.CreatePurchaseOrderRequest
import kz.torvelia.core.operations.OperationCounterpartyDto
import kz.torvelia.core.operations.OperationCreateMovementDocumentRequest
import kz.torvelia.core.operations.OperationMovementDocumentItemDto
import kz.torvelia.core.operations.OperationProductDto
import kz.torvelia.core.operations.OperationUpsertCounterpartyRequest
import kz.torvelia.core.operations.OperationUpsertProductRequest
import kz.torvelia.core.operations.OperationWarehouseDto
import kz.torvelia.core.operations.OptioCoreSessionStore
import kz.torvelia.core.operations.OptioOperationsApi
import kz.torvelia.core.operations.PurchaseLineDto
import kz.torvelia.core.operations.PurchaseLineRequest
import kz.torvelia.core.operations.PurchaseOrderDto
import kz.torvelia.core.operations.PurchaseOrderTransitionRequest
import kz.torvelia.core.operations.SaveProductPackagingRequest
import kz.torvelia.core.utils.model.data.Role
import kz.torvelia.core.utils.model.data.UserProfile
import kz.torvelia.stub.RunningStub
import kz.torvelia.stub.startBackendStub

/** The distributor owner's procurement, B2B and catalogue jobs against the stand-in started in-process. */
@OptIn(ExperimentalTestApi::class)
class ProcurementTest {
    /**
     * Set anew in signIn before every test, so each test talks to its own backend with no data
     * left over from another test.
     */
    private lateinit var stub: RunningStub
    private lateinit var api: OptioOperationsApi
    private lateinit var profile: UserProfile

    @BeforeTest
    fun signIn() = runBlocking {
        // Gives every test a new empty directory as user.home, so nothing the run resolves from
        // the home directory reaches the real one or is shared between tests.
        System.setProperty("user.home", Files.createTempDirectory("procurement-home").toString())
        // Port 0 leaves the choice of port to the system; the address actually used is read back
        // from stub.baseUrl.
        stub = startBackendStub(port = 0)
        // These two properties need stub.baseUrl, so they follow the start, and they are set
        // before OptioOperationsApi is constructed at the end of signIn.
        System.setProperty("optio.desktop.qa", "true")
        System.setProperty("optio.desktop.qa.endpoint", stub.baseUrl)
        // Login goes through a raw HTTP post rather than the app's own sign-in flow, and the JSON
        // answer is decoded straight into LoginResponseDto.
        val login = getHttpClient().post("${stub.baseUrl}/api/auth/login") {
            contentType(ContentType.Application.Json)
            setBody(buildJsonObject { put("phone", "+77010000001"); put("password", "owner123"); put("platform", "desktop") })
        }.body<LoginResponseDto>()
        // Both stores receive the same token and organization, and stop clears both, so no session
        // outlives its test.
        OptioCoreSessionStore.setSession(login.token, login.userId, login.organizationId)
        OptioSessionStore.set(OptioAccessContext(login.token, login.organizationId, login.balanceTenge, login.module, login.balanceVisible))
        // The UI role comes from mapping the backend role through toOptioUiRole, while subRole
        // keeps the raw role string unchanged.
        profile = UserProfile(
            username = login.user.fullName, role = login.user.role.toOptioUiRole(), module = login.module.name, subRole = login.user.role,
            organizationId = login.organizationId, branchId = login.user.branchId, permissions = login.user.permissions, accessRole = login.user.kind,
        )
        api = OptioOperationsApi()
    }

    @AfterTest
    fun stop() {
        // The sessions are cleared first and the backend is stopped last.
        OptioSessionStore.clear()
        OptioCoreSessionStore.clear()
        stub.stop()
    }

    /** Milk and bread in the catalogue, a supplier and a customer, and the branch's warehouse. */
    private suspend fun seed(): Triple<OperationWarehouseDto, List<OperationProductDto>, OperationCounterpartyDto> {
        // first throws NoSuchElementException, which fails the test, if no warehouse belongs to
        // the signed-in user's branch.
        val warehouse = api.listWarehouses(forceRefresh = true).getOrThrow().first { it.branchId == profile.branchId }
        // Each save goes through getOrThrow, so a refused product fails setup at once; the
        // returned DTOs carry the ids the server assigned.
        val products = listOf(
            OperationUpsertProductRequest(sku = "MLK-1", barcode = "4870001000011", name = "Молоко 1 л", salePriceTenge = 480, purchasePriceTenge = 350),
            OperationUpsertProductRequest(sku = "BRD-1", barcode = "4870001000028", name = "Хлеб белый", salePriceTenge = 250, purchasePriceTenge = 180),
        ).map { api.saveProduct(it).getOrThrow() }
        // Only the supplier is returned. The customer created on the next line is found again by
        // name in the B2B test.
        val supplier = api.saveCounterpartyOnline(OperationUpsertCounterpartyRequest(name = "ТОО Молзавод")).getOrThrow()
        api.saveCounterpartyOnline(OperationUpsertCounterpartyRequest(name = "Магазин Достык", role = "CUSTOMER")).getOrThrow()
        return Triple(warehouse, products, supplier)
    }

    /**
     * single throws if the warehouse has no balance row for the product or has more than one.
     */
    private suspend fun stockOf(warehouse: OperationWarehouseDto, product: OperationProductDto): Double =
        api.listStockBalances(warehouseId = warehouse.id, forceRefresh = true).getOrThrow().single { it.productId == product.id }.quantity

    @Test
    fun purchaseOrderIsSentReceivedIntoStockAndPrinted() = runComposeUiTest {
        val (warehouse, products, supplier) = runBlocking { seed() }
        // Orders 12 of each seeded product at its purchase price, using the client key "po-1".
        val order = runBlocking {
            api.createPurchaseOrder(
                CreatePurchaseOrderRequest("po-1", warehouse.id, supplier.id, products.map { PurchaseLineRequest(it.id, "12", it.purchasePriceTenge) }),
            ).getOrThrow()
        }
        setContent { ProcurementWorkspace(profile) }
        // The workspace loads its orders asynchronously, so the test waits up to 20 s for the
        // order number to show before clicking it.
        waitUntil(timeoutMillis = 20_000) { onAllNodesWithText(order.number).fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText(order.number).performClick()
        // Sending to the supplier should move the status to the sent label that the next wait
        // looks for.
        onNodeWithText("Отправить поставщику").performClick()
        waitUntil(timeoutMillis = 20_000) { onAllNodesWithText("Отправлен").fetchSemanticsNodes().isNotEmpty() }
        // The order is opened again after sending because the receive action is reached from its
        // details.
        onNodeWithText(order.number).performClick()
        onNodeWithText("Принять на склад").performClick()
        waitUntil(timeoutMillis = 20_000) { onAllNodesWithText("Принят").fetchSemanticsNodes().isNotEmpty() }

        // Receiving the 12 ordered units into an empty warehouse should leave exactly 12.0 units
        // of milk in stock.
        assertEquals(12.0, runBlocking { stockOf(warehouse, products[0]) })
        var printed = ByteArray(0)
        // The save callback keeps the bytes and returns true, so the PDF is captured in memory
        // instead of being written to a file.
        runBlocking { handleDistributionPdf(DocumentPdfAction.SAVE, "po.pdf", { api.downloadPurchaseOrderPdf(order.id) }) { _, _, bytes -> printed = bytes; true } }
        // A PDF begins with the five characters %PDF-, which is all this check reads.
        assertEquals("%PDF-", printed.decodeToString(endIndex = 5))
    }

    @Test
    fun aPartlyReceivedLineReceivesExactlyWhatIsStillDue() = runComposeUiTest {
        var sent = emptyList<OperationMovementDocumentItemDto>()
        // Builds the order locally with no backend: the line's string quantities 0.3 and 0.1
        // should leave 0.2 still due.
        val order = PurchaseOrderDto("po", "ЗП-1", "w", "s", "Поставщик", "PARTIALLY_RECEIVED", 1, null, "", "", emptyList(),
            listOf(PurchaseLineDto("l1", "p1", "Молоко 1 л", "0.3", "0.1", 350, "0.3", "", "")))
        setContent {
            Column {
                PurchaseDetails(order, emptyList(), canReceive = true, canUpdate = false, enabled = true, onTransition = { _, _ -> }, onReceipt = { sent = it },
                    onCommercialPdf = {}, onReceiptPdf = { _, _ -> }, onLinePdf = { Result.success(ByteArray(0)) })
            }
        }
        // Clicking receive sends the items to onReceipt, and the lambda keeps them in sent.
        onNodeWithText("Принять на склад").performClick()
        // The comparison is exact. Subtracting 0.1 from 0.3 as Doubles gives 0.19999999999999998,
        // so this passes only if the due quantity is worked out without that rounding error.
        assertEquals(0.2, sent.single().quantity)
    }

    @Test
    fun aLineWithZeroQuantityIsRefusedAndTheEditorKeepsTheMessage() = runBlocking {
        val (warehouse, products, supplier) = seed()
        // These states are handed to saveProcurement, which writes its progress and outcome into
        // them.
        val error = mutableStateOf<String?>(null)
        val editor = mutableStateOf("purchase")
        val busy = mutableStateOf(false)
        // The line quantity "0" is what the backend refuses.
        val request = CreatePurchaseOrderRequest("", warehouse.id, supplier.id, listOf(PurchaseLineRequest(products[0].id, "0", 350)))
        // saveProcurement is launched in this runBlocking scope, with the request and the API call
        // it should make.
        saveProcurement(api, mutableStateOf(null), mutableStateOf(null), editor, mutableIntStateOf(0), this, busy, error, request) { api.createPurchaseOrder(request) }
        // busy is false before the save starts, so waiting on busy alone could end at once. The
        // loop therefore also waits until an error message has been set, polling every 20 ms.
        while (busy.value || error.value == null) kotlinx.coroutines.delay(20)

        // The program shows its own text for a refused request (the stand-in answers 400 INVALID_QUANTITY).
        assertEquals("Проверьте введённые данные и повторите действие.", error.value)
        // After a failed save the editor stays on the purchase form instead of closing.
        assertEquals("purchase", editor.value)
        // The refused request must leave no purchase order behind in the warehouse.
        assertTrue(api.purchaseOrders(warehouse.id).getOrThrow().isEmpty())
    }

    @Test
    fun aStaleRevisionOrAMoveTheStatusDoesNotAllowIsRefused() = runBlocking {
        val (warehouse, products, supplier) = seed()
        val order = api.createPurchaseOrder(CreatePurchaseOrderRequest("", warehouse.id, supplier.id, listOf(PurchaseLineRequest(products[0].id, "5", 350)))).getOrThrow()
        // A draft order may not jump straight to CLOSED, and the backend answers 409.
        val closeDraft = api.transitionPurchaseOrder(order.id, PurchaseOrderTransitionRequest("", "CLOSED", order.revision)).exceptionOrNull()
        assertEquals(409, assertIs<BackendApiException>(closeDraft).details.statusCode)
        // This move to SENT succeeds, so order.revision now holds the revision the order had
        // before the change.
        api.transitionPurchaseOrder(order.id, PurchaseOrderTransitionRequest("", "SENT", order.revision)).getOrThrow()
        // Reusing that older revision, even for an otherwise possible move, is refused with 409.
        val stale = api.transitionPurchaseOrder(order.id, PurchaseOrderTransitionRequest("", "CANCELLED", order.revision)).exceptionOrNull()
        assertEquals(409, assertIs<BackendApiException>(stale).details.statusCode)
    }

    @Test
    fun packagingWithZeroUnitsIsRefusedAndAPackagingBarcodeFindsItsProductInTheCatalogue() = runBlocking {
        val (_, products) = seed()
        // A packaging with "0" units per pack is rejected as bad input with 400, not 409.
        val zero = api.saveProductPackaging(SaveProductPackagingRequest(products[1].id, "Ящик", "0")).exceptionOrNull()
        assertEquals(400, assertIs<BackendApiException>(zero).details.statusCode)
        // A valid box of 12 units gets a barcode of its own that differs from the bread's product
        // barcode.
        val box = api.saveProductPackaging(SaveProductPackagingRequest(products[1].id, "Ящик", "12", "4870001000998")).getOrThrow()

        // The packaging map is keyed by product id, so a search for the box barcode can reach the
        // bread only through its packaging.
        val found = filterDistributionProducts(api.listProducts(forceRefresh = true).getOrThrow(), "4870001000998", mapOf(box.productId to listOf(box)))
        assertEquals(listOf("Хлеб белый"), found.map { it.name })
    }

    @Test
    fun catalogueFindsAProductByBarcodeWithItsPriceAndStock() = runComposeUiTest {
        val (warehouse, products, supplier) = runBlocking { seed() }
        runBlocking {
            // A GOODS_IN document with 7 units of milk gives the catalogue a stock figure to
            // display.
            api.createMovementDocumentOnline(
                OperationCreateMovementDocumentRequest(
                    type = "GOODS_IN", warehouseId = warehouse.id, counterpartyId = supplier.id,
                    items = listOf(OperationMovementDocumentItemDto(productId = products[0].id, productName = products[0].name, quantity = 7.0, priceTenge = 350)),
                ),
            ).getOrThrow()
        }
        setContent { DistributionMobileCatalog(canReadPrices = true, canReadStock = true) }
        // Bread showing in the list means the catalogue has finished loading before the search
        // text is typed.
        waitUntil(timeoutMillis = 20_000) { onAllNodesWithText("Хлеб белый").fetchSemanticsNodes().isNotEmpty() }
        // hasSetTextAction matches the search field; onNode fails if more than one node can accept
        // text.
        onNode(hasSetTextAction()).performTextInput("4870001000011")
        // Bread disappears only once the milk barcode filter has been applied.
        waitUntil(timeoutMillis = 20_000) { onAllNodesWithText("Хлеб белый").fetchSemanticsNodes().isEmpty() }
        onNodeWithText("Молоко 1 л").assertExists()
        // 480 is milk's sale price, and the next line checks the 7 received units shown as
        // available.
        onNodeWithText("480 ₸").assertExists()
        onNodeWithText("Доступно 7 шт").assertExists()
    }

    @Test
    fun catalogueOpensThePriceListOfItsProducts() = runComposeUiTest {
        runBlocking { seed() }
        setContent { DistributionMobileCatalog(canReadPrices = true, canReadStock = true) }
        // The price-list button opens a view whose rows combine the product name and SKU,
        // separated by a middle dot.
        onNodeWithText("Прайс-лист").performClick()
        waitUntil(timeoutMillis = 20_000) { onAllNodesWithText("Молоко 1 л · MLK-1").fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText("Сохранить PDF").assertExists()
    }

    @Test
    fun supplierSetsAB2bPriceInvitesABuyerAndRevokesTheInvitation() = runBlocking {
        val (warehouse, products) = seed()
        // The customer created in seed is looked up by name in the supplier setup; single fails if
        // the name matches no customer or several.
        val customer = api.b2bSupplierSetup().getOrThrow().customers.single { it.name == "Магазин Достык" }
        // Turns the product on for B2B at this warehouse. The result of this call is not checked.
        api.b2bSetSupplierProduct(B2bSupplierProductPatch(products[0].id, warehouse.id, true, "6"))
        // Sets a customer-specific unit price of 455 ₸ for milk.
        api.b2bSavePrice(B2bSupplierPrice(customer.id, products[0].id, null, 455, "6", "2026-01-01", null, true)).getOrThrow()
        // Searching the supplier catalogue for "MLK" must return only the milk item, and it must
        // be enabled.
        assertTrue(api.b2bSupplierCatalog(warehouse.id, "MLK", null).getOrThrow().items.single().enabled)
        assertEquals(listOf(455L), api.b2bSupplierPrices(customer.id, products[0].id).getOrThrow().map { it.unitPriceTenge })

        // issueB2bSupplierInvitation and revokeB2bSupplierInvitation return their values directly
        // instead of a Result, so failures surface as exceptions.
        val invitation = api.issueB2bSupplierInvitation(B2bSupplierInvitationRequest(customer.id, "", warehouse.id))
        assertEquals(listOf("PENDING"), api.b2bSupplierAccess().getOrThrow().invitations.map { it.status })
        api.revokeB2bSupplierInvitation(invitation.id)
        // After a revocation, the invitation no longer appears in the access list at all.
        assertTrue(api.b2bSupplierAccess().getOrThrow().invitations.isEmpty())
        // runCatching turns the exception from a second revocation into a value so that its 409
        // status can be checked.
        val again = runCatching { api.revokeB2bSupplierInvitation(invitation.id) }.exceptionOrNull()
        assertEquals(409, assertIs<BackendApiException>(again).details.statusCode)
    }

    @Test
    fun metricLinksOpenOnlyTheScreensTheUserMayOpen() {
        val keeper = UserProfile(role = Role.Сотрудник, subRole = "Кладовщик", permissions = listOf("inventory.view", "movement.view"))
        val opened = mutableListOf<Screen>()
        // Each link in the map is a callback that passes its target screen to the lambda, and the
        // lambda records it in opened.
        val links = keeper.distributionMetricLinks(reportBuilderEnabled = true) { opened += it }
        links.getValue("inventory.low_stock")()
        links.getValue("inventory.stock_by_warehouse")()

        // Both stock metrics open the same Inventory screen.
        assertEquals(listOf<Screen>(Screen.Inventory, Screen.Inventory), opened)
        // A keeper with only inventory and movement view rights gets no link for orders to ship or
        // for today's revenue.
        assertTrue("orders.to_ship" !in links && "finance.revenue_today" !in links)
    }
}
