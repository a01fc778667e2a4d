/*
 * Drives orders end to end against a backend started afresh for each test. It covers building a
 * cart from real stock, uploading it through the local queue, listing, exporting, status changes,
 * HoReCa notes, lots, price lists and payment allocation. It also has pure checks of the editor,
 * CSV import and the desktop orders file. signIn starts the backend and sets the core session
 * before each test, and stop clears the bootstrap cache and the session afterwards. cartWithStock
 * prepares products, stock and a customer, and order turns its cart into a LocalOrder for the
 * in-memory repository.
 */
package kz.torvelia.core.main_utils.orders

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import java.io.File
import java.nio.file.Files
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import kz.torvelia.auth.api.OptioAuthApi
import kz.torvelia.core.DesktopOrderRepository
import kz.torvelia.core.OrderRepository
import kz.torvelia.core.i18n.BackendApiException
import kz.torvelia.core.i18n.OptioStringKey
import kz.torvelia.core.main_utils.orders.components.OrderDocumentType
import kz.torvelia.core.main_utils.orders.components.OrderDropdownChip
import kz.torvelia.core.main_utils.orders.components.OrderPaymentState
import kz.torvelia.core.main_utils.orders.components.allocateOrderPayments
import kz.torvelia.core.main_utils.orders.components.buildOrderDocumentHtml
import kz.torvelia.core.main_utils.orders.components.buildOrdersCsv
import kz.torvelia.core.main_utils.orders.components.isOrderExportErrorMessage
import kz.torvelia.core.main_utils.orders.components.nextLifecycleActions
import kz.torvelia.core.main_utils.orders.components.printOrder
import kz.torvelia.core.operations.OperationClientPaymentDto
import kz.torvelia.core.operations.OperationCreateHorecaNote
import kz.torvelia.core.operations.OperationCreateMovementDocumentRequest
import kz.torvelia.core.operations.OperationMovementDocumentItemDto
import kz.torvelia.core.operations.OperationPriceListFileFormat
import kz.torvelia.core.operations.OperationPriceListMode
import kz.torvelia.core.operations.OperationUpsertCounterpartyRequest
import kz.torvelia.core.operations.OperationUpsertProductRequest
import kz.torvelia.core.operations.OperationsBootstrapCache
import kz.torvelia.core.operations.OptioCoreSessionStore
import kz.torvelia.core.operations.OptioOperationsApi
import kz.torvelia.core.operations.SelectOrderLotRequest
import kz.torvelia.core.operations.toMovementDocumentRequest
import kz.torvelia.core.utils.model.LocalOrder
import kz.torvelia.stub.RunningStub
import kz.torvelia.stub.startBackendStub

class OrdersTest {
    /**
     * Assigned anew in signIn before each test.
     */
    private lateinit var stub: RunningStub
    private lateinit var api: OptioOperationsApi
    /**
     * An in-memory repository passed to the upload queue. The map keeps insertion order, and
     * saving an existing id replaces that entry.
     */
    private val repository = object : OrderRepository {
        val orders = LinkedHashMap<String, LocalOrder>()
        override fun saveOrder(order: LocalOrder) { orders[order.id] = order }
        override fun deleteOrder(orderId: String) { orders.remove(orderId) }
        // The parameter shadows the map, so each incoming order goes through saveOrder.
        override fun upsertOrders(orders: List<LocalOrder>) = orders.forEach(::saveOrder)
        override fun getAllOrders() = orders.values.toList()
        // Age cleanup and the archive do nothing, since no test here reads them.
        override fun deleteOldOrders(currentTime: Long, threshold: Long) = Unit
        override fun getArchivedOrders() = emptyList<LocalOrder>()
        override fun clearArchive() = Unit
    }

    @BeforeTest
    fun signIn() = runBlocking<Unit> {
        // A new backend for each test means the stock and documents a test sets up are not seen by
        // the next one.
        stub = startBackendStub(port = 0)
        val owner = OptioAuthApi(stub.baseUrl).login("+77010000001", "owner123").getOrThrow()
        OptioCoreSessionStore.setSession(owner.token, owner.userId, owner.organizationId)
        // The base URL is given explicitly, while the token comes from the session set just above.
        api = OptioOperationsApi(normalizedBaseUrl = stub.baseUrl)
    }

    @AfterTest
    fun stop() {
        // The bootstrap cache is shared state; clearing it keeps one test's catalog and
        // counterparties out of the next test.
        OperationsBootstrapCache.clear()
        OptioCoreSessionStore.clear()
        stub.stop()
    }

    /** Two products with 10 and 4 in the first warehouse, one customer; the cart as the order editor fills it. */
    private suspend fun cartWithStock(): Pair<OrderViewModel, String> {
        // The first listed warehouse receives the stock, and its id is returned so later calls
        // look at the same warehouse.
        val warehouse = api.listWarehouses(forceRefresh = true).getOrThrow().first()
        val tea = api.saveProduct(OperationUpsertProductRequest(sku = "TEA", name = "Чай", salePriceTenge = 500)).getOrThrow()
        val sugar = api.saveProduct(OperationUpsertProductRequest(sku = "SUG", name = "Сахар", salePriceTenge = 300)).getOrThrow()
        // A GOODS_IN document puts 10 teas and 4 sugars into that warehouse.
        api.createMovementDocumentOnline(OperationCreateMovementDocumentRequest("GOODS_IN", warehouseId = warehouse.id, items = listOf(
            OperationMovementDocumentItemDto(productId = tea.id, productName = tea.name, quantity = 10.0, priceTenge = 300),
            OperationMovementDocumentItemDto(productId = sugar.id, productName = sugar.name, quantity = 4.0, priceTenge = 200),
        ))).getOrThrow()
        api.saveCounterpartyOnline(OperationUpsertCounterpartyRequest(name = "Кафе Алма", role = "CUSTOMER")).getOrThrow()
        val viewModel = OrderViewModel()
        // The catalog is built from the bootstrap data for this warehouse, so cart items carry
        // that warehouse's stock.
        viewModel.replaceCatalog(api.getBootstrapData().getOrThrow().orderCatalog(warehouse.id))
        // Every catalog item is added; the stock figures in the tests below show that each goes in
        // with quantity 1.
        viewModel.getFilteredVisibleItems("").forEach(viewModel::addToCart)
        return viewModel to warehouse.id
    }

    /**
     * Cart lines are copied with the wholesale price and the line total truncated to Long.
     */
    private fun order(viewModel: OrderViewModel, warehouseId: String) = LocalOrder(
        id = "ORD-1", clientName = "Кафе Алма", amount = viewModel.totalSum, date = 1L, warehouseId = warehouseId, documentDate = "2026-12-17",
        lines = viewModel.cartItems.map { kz.torvelia.core.utils.model.LocalOrderLine(it.product.id, it.product.name, it.quantity, it.product.wholesalePrice.toLong(), it.totalPrice.toLong()) },
    )

    @Test
    fun createdOrderIsSentListedAndTakesItsStock() = runBlocking<Unit> {
        val (cart, warehouseId) = cartWithStock()
        // Sugar stays at 1, so the order totals 3 × 500 + 1 × 300 = 1800.
        cart.quickSetQuantity(cart.cartItems.first { it.product.sku == "TEA" }.product.id, 3.0)
        repository.saveOrder(order(cart, warehouseId))

        // One queued order is uploaded, and the repository copy then carries the server document
        // id.
        assertEquals(1, uploadMovementOrderDocumentsRemoteQueue(repository, api))
        val stored = repository.getAllOrders().single()
        assertTrue(stored.serverDocumentId.isNotBlank())
        val listed = api.getBootstrapData().getOrThrow().salesOrders.map { it.toLocalOrder() }
        // The uploaded local order and its server copy are shown as a single row.
        assertEquals(listOf("Кафе Алма"), mergeLocalAndServerOrdersForUi(repository.getAllOrders(), listed).map { it.clientName })
        assertEquals(1800.0, listed.single().amount)
        val stock = api.listStockBalances(warehouseId, forceRefresh = true).getOrThrow().associate { it.sku to it.quantity }
        // Stock drops by the ordered amounts: 10 − 3 = 7 teas and 4 − 1 = 3 sugars.
        assertEquals(mapOf("TEA" to 7.0, "SUG" to 3.0), stock)

        // CSV export reads back through the import parser; the waybill holds the lines.
        val csv = parseOrdersCsv(buildOrdersCsv(listed))
        assertEquals(listOf("Кафе Алма" to 1800.0), csv.orders.map { it.clientName to it.amount })
        assertTrue(buildOrderDocumentHtml(listed.single(), OrderDocumentType.WAYBILL, "ORD-1", "").contains("Чай"))
    }

    @Test
    fun orderEditorListsTheSavedCustomers() = runBlocking<Unit> {
        cartWithStock()
        OperationsBootstrapCache.refresh(api).getOrThrow()
        // CreateOrderDialog's customer list is the bootstrap's counterparties.
        assertEquals(listOf("Кафе Алма"), OperationsBootstrapCache.state.value.data?.counterparties?.map { it.name })
    }

    @Test
    fun cartQuantityStopsAtStockAndServerRefusesMore() = runBlocking<Unit> {
        val (cart, warehouseId) = cartWithStock()
        val sugar = cart.cartItems.first { it.product.sku == "SUG" }.product
        // Asking for 9 sugars with 4 in stock stops the cart at 4 and records a warning.
        cart.quickSetQuantity(sugar.id, 9.0)
        assertEquals(4.0, cart.cartItems.first { it.product.id == sugar.id }.quantity)
        assertNotNull(cart.lastQuantityWarning)

        // Every line is set to 9 outside the cart. Tea has 10 in stock, so only sugar exceeds it,
        // and the server answers 409 naming the 4.0 available.
        val tooMuch = order(cart, warehouseId).let { it.copy(lines = it.lines.map { line -> line.copy(quantity = 9.0) }) }
        val refused = api.createMovementDocumentOnline(tooMuch.toMovementDocumentRequest()).exceptionOrNull()
        val details = assertIs<BackendApiException>(refused).details
        assertEquals(409, details.statusCode)
        assertTrue(details.message!!.contains("на складе 4.0"))
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun aFilterChipMovesOnFromTheOptionItShows() = runComposeUiTest {
        var picked = ""
        // Clicking the chip that shows Новый must pick the next option, Отгружен.
        setContent { OrderDropdownChip("Статус: Новый", listOf("Все", "Новый", "Отгружен")) { picked = it } }
        onNodeWithText("Статус: Новый").performClick()
        assertEquals("Отгружен", picked)
    }

    @Test
    fun editorNamesTheFirstMissingField() {
        // The client is blank and the cart is empty; the client message is reported first.
        assertEquals(orderText(OptioStringKey.OrderValidationClient), orderValidationMessage(" ", "wh", "2026-12-17", emptyList()))
        assertEquals(orderText(OptioStringKey.OrderValidationCart), orderValidationMessage("Кафе", "wh", "2026-12-17", emptyList()))
    }

    @Test
    fun csvImportKeepsGoodRowsAndNamesTheBadOnes() {
        // A spreadsheet may group thousands with a no-break space.
        val parsed = parseOrdersCsv("id,client,amount\nA1,Кафе,\"1 250,50\"\nA2,,10\nA3,Бар,\"2\u00A0000\"\n")
        // 1 250,50 uses a comma for decimals and reads as 1250.5; row A2 has no client, so it is
        // dropped.
        assertEquals(listOf(1250.5, 2000.0), parsed.orders.map { it.amount })
        // Rows are counted with the header as row 1, so A2 is row 3.
        assertEquals(listOf("Строка 3: пустой клиент"), parsed.errors)
    }

    @Test
    fun statusFollowsTheLifecycleAndCancelReturnsStock() = runBlocking<Unit> {
        val (cart, warehouseId) = cartWithStock()
        repository.saveOrder(order(cart, warehouseId))
        uploadMovementOrderDocumentsRemoteQueue(repository, api)
        val sent = repository.getAllOrders()
        // A freshly uploaded order can only be confirmed or cancelled.
        assertEquals(listOf("CONFIRMED", "CANCELLED"), nextLifecycleActions(sent.single()).map { it.name })

        // pushOrderStatus returns null on success and an error text on refusal; DELIVERED straight
        // after CONFIRMED is refused.
        assertNull(pushOrderStatus(api, sent, "CONFIRMED"))
        assertTrue(pushOrderStatus(api, sent, "DELIVERED")!!.isNotBlank())
        assertNull(pushOrderStatus(api, sent, "CANCELLED"))
        // Cancelling puts the ordered units back, so stock reads 10 and 4 again; comparing as a
        // set ignores row order.
        assertEquals(setOf(10.0, 4.0), api.listStockBalances(warehouseId, forceRefresh = true).getOrThrow().map { it.quantity }.toSet())
    }

    @Test
    fun horecaNoteNeedsShipmentAndACorrectionNeedsAReason() = runBlocking<Unit> {
        val (cart, warehouseId) = cartWithStock()
        repository.saveOrder(order(cart, warehouseId))
        uploadMovementOrderDocumentsRemoteQueue(repository, api)
        val orderId = repository.getAllOrders().single().serverDocumentId
        // Notes are enabled first; before shipment the order has no issues to note.
        assertTrue(api.updateHorecaNoteSettings(true).getOrThrow().enabled)
        assertTrue(api.getHorecaNoteIndex(orderId).getOrThrow().issues.isEmpty())

        // The order goes through CONFIRMED and then SHIPPED; after shipping, exactly one issue
        // appears.
        listOf("CONFIRMED", "SHIPPED").forEach { api.updateMovementDocumentStatus(orderId, it, null).getOrThrow() }
        val issue = api.getHorecaNoteIndex(orderId).getOrThrow().issues.single()
        val note = api.createHorecaNote(orderId, OperationCreateHorecaNote(issueId = issue.id)).getOrThrow()
        // Superseding the first note without a reason is refused with 409.
        val again = api.createHorecaNote(orderId, OperationCreateHorecaNote(issueId = issue.id, supersedesId = note.id)).exceptionOrNull()
        assertEquals(409, assertIs<BackendApiException>(again).details.statusCode)
        // The third argument is the reason; with it, the correction is accepted as revision 2.
        val correction = api.createHorecaNote(orderId, OperationCreateHorecaNote(issue.id, note.id, "Недовоз")).getOrThrow()
        assertEquals(2, correction.revision)
        assertEquals("%PDF-", api.getHorecaNotePdf(orderId, correction.id, null).getOrThrow().decodeToString(0, 5))
    }

    @Test
    fun priceListCarriesTheChosenPrice() = runBlocking<Unit> {
        cartWithStock()
        val list = api.getPriceList(OperationPriceListMode.RETAIL, null).getOrThrow()
        // Retail prices equal the sale prices set in cartWithStock, and the rows come back with
        // Сахар first.
        assertEquals(listOf("Сахар" to 300L, "Чай" to 500L), list.rows.map { it.name to it.retailPriceTenge })
        val xlsx = api.exportPriceList(OperationPriceListFileFormat.XLSX, OperationPriceListMode.WHOLESALE, "", null, null, emptyList()).getOrThrow()
        // XLSX files are ZIP archives, which start with PK.
        assertEquals("PK", xlsx.decodeToString(0, 2))
    }

    @Test
    fun waybillIsWrittenToDownloadsAndReportedSaved() {
        // A temporary home directory receives the waybill file.
        System.setProperty("user.home", Files.createTempDirectory("orders-home").toString())
        val message = printOrder(LocalOrder("A-1", "Кафе Алма", 1000.0, date = 1))
        // Passing message as the assertion text shows it when it turns out to be an error.
        assertTrue(!isOrderExportErrorMessage(message), message)
        // The message ends with the written file's path after ": ".
        assertTrue("Кафе Алма" in File(message.substringAfter(": ")).readText())
    }

    @Test
    fun paymentsPayOffTheOldestOrderFirst() {
        val orders = listOf(LocalOrder("A", "Кафе", 1000.0, date = 1, counterpartyId = "c1"), LocalOrder("B", "Кафе", 1000.0, date = 2, counterpartyId = "c1"))
        // A single 1500 payment for c1 is set against two 1000 orders.
        val paid = allocateOrderPayments(orders, listOf(OperationClientPaymentDto("p", "org", counterpartyId = "c1", amountTenge = 1500, createdAt = 0)))
        // Order A has the earlier date, so it takes the first 1000.
        assertEquals(OrderPaymentState.PAID, paid.getValue("A").state)
        // B gets the other 500 of the payment, which leaves 1000 − 500 = 500 still owed.
        assertEquals(500L, paid.getValue("B").remainingTenge)
    }

    @Test
    fun aLotIsPickedForAnOrderLineOnlyWithAReason() = runBlocking<Unit> {
        val (_, warehouseId) = cartWithStock()
        // The customer is the one saved in cartWithStock, and the lot comes from the stock
        // received there.
        val customer = api.listCounterparties(forceRefresh = true).getOrThrow().first()
        val lot = api.stockLots(warehouseId).getOrThrow().first()
        val order = api.createMovementDocumentOnline(OperationCreateMovementDocumentRequest("ORDER", warehouseId = warehouseId, counterpartyId = customer.id, items = listOf(
            OperationMovementDocumentItemDto(productId = lot.productId, productName = lot.productName, quantity = 2.0, priceTenge = 500),
        ))).getOrThrow()
        val line = order.items.single().id
        // A blank reason is refused with 400.
        assertEquals(400, assertIs<BackendApiException>(api.selectOrderLot(order.id, line, SelectOrderLotRequest(lot.id, " ")).exceptionOrNull()).details.statusCode)
        // With FEFO as the reason, the order line is bound to the lot.
        assertEquals(lot.id, api.selectOrderLot(order.id, line, SelectOrderLotRequest(lot.id, "FEFO")).getOrThrow().items.single().stockLotId)
    }

    @Test
    fun anUnreadableOrdersFileIsSetAsideAndNotOverwrittenByTheNextSave() {
        val directory = Files.createTempDirectory("orders").toFile()
        // The repository takes its directory from this property; the property is cleared in
        // finally so later tests use the default.
        System.setProperty("optio.orderTestDirectory", directory.path)
        try {
            // Truncated JSON, as a save cut off midway would leave it.
            val partlyWritten = "{\"activeOrders\": [{\"id\": \"A-1\", \"clientName\": \"Кафе"
            File(directory, "orders_acc.json").writeText(partlyWritten)
            val desktop = DesktopOrderRepository("acc")
            // The unreadable file yields no orders instead of an error.
            assertEquals(emptyList(), desktop.getAllOrders())
            desktop.saveOrder(LocalOrder("B-1", "Бар", 500.0, date = 1))
            assertEquals(listOf("B-1"), desktop.getAllOrders().map { it.id })
            // The truncated text survives unchanged in a separate file with the unreadable-
            // suffix, so the new save does not overwrite it.
            assertEquals(listOf(partlyWritten), directory.listFiles()!!.filter { it.name.startsWith("orders_acc.json.unreadable-") }.map { it.readText() })
        } finally {
            System.clearProperty("optio.orderTestDirectory")
        }
    }
}
