/*
 * Checks warehouses, goods movements, stock lots, the offline queue and the product catalogue
 * against a backend stub started for each test. signIn gives the warehouse pending file a fresh
 * path, starts the stub and sets the QA system properties to its URL. It also clears the bootstrap
 * cache, signs in an owner and builds OptioOperationsApi with no arguments; stop clears the
 * session store and stops the stub. The helpers wrap warehouse creation, product saving, document
 * posting and balance reading. Tests assert on balances, document contents and the error codes of
 * BackendApiException, and some call the inventory actions or render InventoryScreen instead of
 * calling the API.
 */
package kz.torvelia.core.main_utils.stock

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import java.nio.file.Files
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import kz.torvelia.auth.api.OptioAuthApi
import kz.torvelia.core.i18n.BackendApiException
import kz.torvelia.core.main_utils.goodsMovement.home.toApiRequest
import kz.torvelia.core.main_utils.goodsMovement.home.toMovementDocument
import kz.torvelia.core.main_utils.goodsMovement.models.DocumentStatus
import kz.torvelia.core.main_utils.goodsMovement.models.MovementDocument
import kz.torvelia.core.main_utils.goodsMovement.models.MovementDocumentLine
import kz.torvelia.core.main_utils.goodsMovement.models.MovementDocumentType
import kz.torvelia.core.main_utils.goodsMovement.movementDocumentsCsv
import kz.torvelia.core.main_utils.goodsMovement.returnSourceValidationError
import kz.torvelia.core.main_utils.inventory.InventoryImportAction
import kz.torvelia.core.main_utils.inventory.InventoryImportPreview
import kz.torvelia.core.main_utils.inventory.InventorySaveProductAction
import kz.torvelia.core.main_utils.inventory.InventoryScreen
import kz.torvelia.core.main_utils.inventory.buildInventoryProductRequest
import kz.torvelia.core.main_utils.inventory.inventoryCsv
import kz.torvelia.core.main_utils.inventory.models.data.InventoryItem
import kz.torvelia.core.main_utils.inventory.parseInventoryCsv
import kz.torvelia.core.main_utils.inventory.reloadInventory
import kz.torvelia.core.main_utils.inventory.submitInventoryProduct
import kz.torvelia.core.main_utils.warehouse.loadWarehouseWorkspace
import kz.torvelia.core.main_utils.warehouse.sortableTableValue
import kz.torvelia.core.main_utils.warehouse.tableSortKey
import kz.torvelia.core.operations.OperationCreateMovementDocumentRequest
import kz.torvelia.core.operations.OperationMovementDocumentItemDto
import kz.torvelia.core.operations.OperationOpenCashierShiftRequest
import kz.torvelia.core.operations.OperationCreateSalesReceiptRequest
import kz.torvelia.core.operations.OperationProductDto
import kz.torvelia.core.operations.OperationReorderSuggestionDto
import kz.torvelia.core.operations.OperationStockMovementLedgerDto
import kz.torvelia.core.operations.OperationUpsertProductRequest
import kz.torvelia.core.operations.OperationUpsertWarehouseRequest
import kz.torvelia.core.operations.OfflineSyncErrorCategory
import kz.torvelia.core.operations.OfflineSyncQueue
import kz.torvelia.core.operations.OperationsBootstrapCache
import kz.torvelia.core.operations.OptioCoreSessionSnapshot
import kz.torvelia.core.operations.OptioCoreSessionStore
import kz.torvelia.core.operations.OptioOperationsApi
import kz.torvelia.core.operations.SaveProductPackagingRequest
import kz.torvelia.core.operations.WarehouseCreation
import kz.torvelia.core.operations.WorkspaceRefreshSignal
import kz.torvelia.stub.RunningStub
import kz.torvelia.stub.startBackendStub

/** Warehouses, goods movements and the product catalogue against the stand-in started in-process. */
class StockAreaTest {
    private lateinit var stub: RunningStub
    private lateinit var api: OptioOperationsApi

    @BeforeTest
    fun signIn() = runBlocking<Unit> {
        // createTempFile followed by delete yields a unique path with no file at it, so each run
        // gets its own path and nothing is there yet.
        System.setProperty("optio.warehousePendingFile", Files.createTempFile("wh-pending", ".json").toString().also { Files.delete(java.nio.file.Path.of(it)) })
        stub = startBackendStub(port = 0)
        System.setProperty("optio.desktop.qa", "true")
        System.setProperty("optio.desktop.qa.endpoint", stub.baseUrl)
        // The cache is process-wide; clearing it keeps data loaded from another test's stub out of
        // this one.
        OperationsBootstrapCache.clear()
        val owner = OptioAuthApi(stub.baseUrl).login("+77010000001", "owner123").getOrThrow()
        OptioCoreSessionStore.setSession(owner.token, owner.userId, owner.organizationId)
        api = OptioOperationsApi()
    }

    @AfterTest
    fun stop() {
        OptioCoreSessionStore.clear()
        stub.stop()
    }

    /**
     * Each call gets a new idempotency key, so two calls make two warehouses. The result is a
     * Result, so failures come back to the test instead of being thrown.
     */
    private suspend fun warehouse(name: String) = WarehouseCreation.submit(
        OperationUpsertWarehouseRequest(name = name, branchId = "br-dist-almaty", idempotencyKey = api.newIdempotencyKey("warehouse")),
        OptioCoreSessionStore.snapshot.value,
    )

    private suspend fun product(name: String, sku: String) = api.saveProduct(OperationUpsertProductRequest(name = name, sku = sku, purchasePriceTenge = 100)).getOrThrow()

    /**
     * Every line sets both quantity and actualQuantity to q, at 100 ₸. The destination and status
     * parameters follow the vararg lines, so callers must pass them by name.
     */
    private suspend fun post(type: String, from: String, vararg lines: Pair<OperationProductDto, Double>, to: String? = null, status: String = "NEW") =
        api.createMovementDocumentOnline(
            OperationCreateMovementDocumentRequest(
                type = type, status = status, warehouseId = from, destinationWarehouseId = to, comment = "test",
                items = lines.map { (p, q) -> OperationMovementDocumentItemDto(productId = p.id, productName = p.name, quantity = q, actualQuantity = q, priceTenge = 100) },
            ),
        )

    /**
     * A product with no balance row reads as 0.0, so an empty warehouse and a zero balance look
     * the same.
     */
    private suspend fun stock(warehouseId: String, product: OperationProductDto) =
        api.listStockBalances(warehouseId = warehouseId, forceRefresh = true).getOrThrow().firstOrNull { it.productId == product.id }?.quantity ?: 0.0

    @Test
    fun warehousesAreCreatedAndShowTheirOwnBalances() = runBlocking<Unit> {
        val main = warehouse("Центральный").getOrThrow()
        val second = warehouse("Холодный").getOrThrow()
        // A name that differs only in letter case is refused with CONFLICT.
        assertEquals("CONFLICT", assertIs<BackendApiException>(warehouse("центральный").exceptionOrNull()).details.code)
        val milk = product("Молоко", "MLK")
        post("GOODS_IN", main.id, milk to 7.0).getOrThrow()

        val workspace = loadWarehouseWorkspace(api)
        assertTrue(workspace.warehouses.map { it.name }.containsAll(listOf("Центральный", "Холодный")))
        // Only one balance row exists, 7 at the main warehouse; the second warehouse has none at
        // all.
        assertEquals(listOf(main.id to 7.0), workspace.balances.map { it.warehouseId to it.quantity })
        // getValue throws if the workspace has no GOODS_IN group.
        assertEquals(1, workspace.documents.getValue("GOODS_IN").size)
        assertNull(workspace.balances.firstOrNull { it.warehouseId == second.id })
    }

    @Test
    fun balanceColumnsSortByTheNumbersTheyHold() {
        val amounts = listOf(12_000_000.0, -3.0, 12.5, 81_200.0, -5.0, 12.25)
        // The sort key keeps numeric order, negatives first: −5 before −3 and 12.25 before 12.5.
        assertEquals(listOf(-5.0, -3.0, 12.25, 12.5, 81_200.0, 12_000_000.0), amounts.sortedBy { it.tableSortKey() })
        // Text cells are read as numbers despite comma decimals, space grouping and the ₸ sign: "1
        // 250,5 ₸" counts as 1 250.5 and sorts last.
        assertEquals(listOf("-3", "12,25", "12,5", "1 250,5 ₸"), listOf("1 250,5 ₸", "12,5", "-3", "12,25").sortedBy { it.sortableTableValue() })
    }

    @Test
    fun goodsInTransferAndWriteOffMoveTheBalances() = runBlocking<Unit> {
        val a = warehouse("Склад А").getOrThrow().id
        val b = warehouse("Склад Б").getOrThrow().id
        val tea = product("Чай", "TEA")
        val sugar = product("Сахар", "SUG")
        post("GOODS_IN", a, tea to 10.0, sugar to 5.0).getOrThrow()
        // The transfer goes the way the create form sends it: the screen model through toApiRequest.
        val transfer = MovementDocument(
            id = "", number = "", warehouseId = a, warehouse = "Склад А", destinationWarehouseId = b, destinationWarehouse = "Склад Б",
            date = "16.12.2026", status = DocumentStatus.NEW, type = MovementDocumentType.INTERNAL_TRANSFER, counterparty = "не уходит",
            items = listOf(MovementDocumentLine(productId = tea.id, productName = tea.name, quantity = 4.0, priceTenge = 100, amountTenge = 400)),
        )
        val moved = api.createMovementDocument(transfer.toApiRequest()).getOrThrow().toMovementDocument()
        // The response names both warehouses, has an empty counterparty and comes back ACCEPTED
        // although the request said NEW.
        assertEquals(listOf("Склад А", "Склад Б", "", "ACCEPTED"), listOf(moved.warehouse, moved.destinationWarehouse, moved.counterparty, moved.status.name))
        val writeOff = post("WRITE_OFF", a, tea to 1.0).getOrThrow()
        // The second CSV line, after the header, holds number, type, date, status, both
        // warehouses, an empty counterparty, the product, quantity 4 without decimals, the price
        // and the amount.
        assertTrue(movementDocumentsCsv(listOf(moved)).lines()[1].startsWith("${moved.number};INTERNAL_TRANSFER;16.12.2026;ACCEPTED;Склад А;Склад Б;;Чай;4;100;400"))

        // Tea at A is 10 in, minus 4 transferred and 1 written off, which gives 5; sugar stays at
        // 5; B holds the 4 transferred.
        assertEquals(listOf(5.0, 5.0, 4.0), listOf(stock(a, tea), stock(a, sugar), stock(b, tea)))
        assertEquals(listOf(writeOff.id), api.listMovementDocuments("WRITE_OFF", forceRefresh = true).getOrThrow().map { it.id })
        // A PDF starts with the bytes "%PDF-".
        assertTrue(api.downloadMovementDocumentPdf(writeOff.id).getOrThrow().decodeToString(0, 5) == "%PDF-")
    }

    @Test
    fun aGoodsInResentFromTheOfflineQueueCountsOnce() = runBlocking<Unit> {
        val a = warehouse("Склад А").getOrThrow().id
        val water = product("Вода", "WTR")
        // Taken by the server, but its answer timed out: the queue holds the same numbered document.
        val request = OperationCreateMovementDocumentRequest(
            type = "GOODS_IN", number = "GI-TWICE", warehouseId = a,
            items = listOf(OperationMovementDocumentItemDto(productId = water.id, productName = water.name, quantity = 5.0, priceTenge = 100)),
        )
        api.createMovementDocumentOnline(request).getOrThrow()
        // The same request is queued as if its first send had timed out.
        OfflineSyncQueue.enqueueMovementDocument(request, "Request timeout has expired")
        try {
            // The retry is answered as a duplicate and categorised DUPLICATE. clearAll in finally
            // empties the process-wide queue whatever happens.
            OfflineSyncQueue.retryAllNow(api)
            assertEquals(OfflineSyncErrorCategory.DUPLICATE, OfflineSyncQueue.state.value.items.single().errorCategory)
        } finally {
            OfflineSyncQueue.clearAll()
        }
        // Five, not ten: the resend added nothing.
        assertEquals(5.0, stock(a, water))
    }

    @Test
    fun aReturnFromACustomerIsCheckedAgainstItsReceipt() = runBlocking<Unit> {
        val a = warehouse("Склад А").getOrThrow().id
        val tea = api.saveProduct(OperationUpsertProductRequest(name = "Чай", sku = "TEA", salePriceTenge = 500)).getOrThrow()
        post("GOODS_IN", a, tea to 5.0).getOrThrow()
        // The receipt needs an open shift on the same warehouse.
        val shift = api.openCashierShift(OperationOpenCashierShiftRequest(a, 0, "open-1")).getOrThrow()
        val line = OperationMovementDocumentItemDto(productId = tea.id, productName = tea.name, quantity = 2.0, priceTenge = 500)
        val receipt = api.createSalesReceiptOnline(
            OperationCreateSalesReceiptRequest(idempotencyKey = "sale-1", warehouseId = a, shiftId = shift.id, paymentMethod = "CASH", items = listOf(line)),
        ).getOrThrow()
        // The create form reads the chosen receipt as its sale document; a return passes while something is left.
        assertNull(api.getMovementDocument(receipt.id).getOrThrow().returnSourceValidationError(receipt.id))
        // The return links to the receipt, and to its single line through sourceReceiptItemId, and
        // takes back both units.
        api.createMovementDocumentOnline(
            OperationCreateMovementDocumentRequest(type = "GOODS_RETURN_OUT", warehouseId = a, sourceReceiptId = receipt.id, items = listOf(line.copy(sourceReceiptItemId = receipt.items.single().id))),
        ).getOrThrow()
        // Nothing is left to return, so the same check now gives an error.
        assertNotNull(api.getMovementDocument(receipt.id).getOrThrow().returnSourceValidationError(receipt.id))
    }

    @Test
    fun writeOffAboveTheBalanceAndTransferToItselfAreRefused() = runBlocking<Unit> {
        val a = warehouse("Склад А").getOrThrow().id
        val tea = product("Чай", "TEA")
        post("GOODS_IN", a, tea to 2.0).getOrThrow()
        // INSUFFICIENT_STOCK is a conflict to the program.
        assertEquals("CONFLICT", assertIs<BackendApiException>(post("WRITE_OFF", a, tea to 3.0).exceptionOrNull()).details.code)
        // A transfer to the warehouse it comes from fails with BAD_REQUEST.
        assertEquals("BAD_REQUEST", assertIs<BackendApiException>(post("INTERNAL_TRANSFER", a, tea to 1.0, to = a).exceptionOrNull()).details.code)
        // Neither refusal touched the 2 in stock.
        assertEquals(2.0, stock(a, tea))
    }

    @Test
    fun countAndDraftChangeStockOnlyWhenPosted() = runBlocking<Unit> {
        val a = warehouse("Склад А").getOrThrow().id
        val tea = product("Чай", "TEA")
        post("GOODS_IN", a, tea to 5.0).getOrThrow()
        // Counting 3 where 5 are held records expected 5 and a discrepancy of −2, and sets the
        // balance to 3.
        val count = post("INVENTORY", a, tea to 3.0).getOrThrow()
        assertEquals(listOf(5.0 to -2.0), count.items.map { it.expectedQuantity to it.discrepancyQuantity })
        // A DRAFT initial balance leaves the 3 untouched.
        val draft = post("INITIAL_BALANCE", a, tea to 4.0, status = "DRAFT").getOrThrow()
        assertEquals(3.0, stock(a, tea))
        // Accepting the draft adds its 4: 3 + 4 = 7.
        api.updateMovementDocumentStatus(draft.id, "ACCEPTED", null).getOrThrow()
        assertEquals(7.0, stock(a, tea))
        // Cancelling without a reason is refused; with a reason, the cancel reverts the 4 and the
        // balance goes back to 3.
        assertIs<BackendApiException>(api.updateMovementDocumentStatus(draft.id, "CANCELLED", null).exceptionOrNull())
        api.updateMovementDocumentStatus(draft.id, "CANCELLED", "ошибка ввода").getOrThrow()
        assertEquals(3.0, stock(a, tea))
    }

    @Test
    fun lotsAreUsedFirstInFirstOutAndPackagingsChecked() = runBlocking<Unit> {
        val a = warehouse("Склад А").getOrThrow().id
        val tea = product("Чай", "TEA")
        post("GOODS_IN", a, tea to 5.0).getOrThrow()
        post("GOODS_IN", a, tea to 3.0).getOrThrow()
        post("WRITE_OFF", a, tea to 6.0).getOrThrow()
        // The lots hold 5, then 3. Writing off 6 empties the first lot and takes 1 from the
        // second, leaving "0.0" and "2.0", which the API returns as text.
        assertEquals(listOf("0.0", "2.0"), api.stockLots(a).getOrThrow().map { it.available })
        // A packaging of 0 units is refused, while 12 is accepted.
        assertIs<BackendApiException>(api.saveProductPackaging(SaveProductPackagingRequest(tea.id, "Коробка", "0")).exceptionOrNull())
        api.saveProductPackaging(SaveProductPackagingRequest(tea.id, "Коробка", "12")).getOrThrow()
        assertEquals(listOf("Коробка"), api.listProductPackagings().getOrThrow().map { it.label })
    }

    @Test
    fun catalogueSavesImportsAndExportsProducts() = runBlocking<Unit> {
        val items = mutableStateOf(emptyList<InventoryItem>())
        val products = mutableStateOf(emptyList<OperationProductDto>())
        val message = mutableStateOf<String?>(null)
        val error = mutableStateOf<String?>(null)
        val cache = mutableStateOf(OperationsBootstrapCache.state.value)
        val suggestions = mutableStateOf(emptyList<OperationReorderSuggestionDto>())
        val ledger = mutableStateOf(emptyList<OperationStockMovementLedgerDto>())
        // Starts non-null, so the assertNull below proves the callback ran and passed null.
        var saved: String? = "not yet"
        coroutineScope {
            // error fills both error parameters.
            InventorySaveProductAction(
                api, buildInventoryProductRequest(name = "Кофе", size = "250 г", salePriceTenge = 900), { saved = it }, mutableStateOf(null),
                this, items, cache, suggestions, error, error, products, message, ledger,
            ).execute()
            // One row without a name and one with a bad price are reported and left out; a price
            // grouped with a no-break space, as spreadsheets write it, is read.
            val csv = "Наименование;Артикул;Цена\nЧай;TEA-1;500\n;X;1\nСахар;SUG-1;abc\nСоль;SLT-1;90\nМука;FLR-1;1\u00A0500\n"
            InventoryImportAction(
                InventoryImportPreview("goods.csv", parseInventoryCsv(csv)), api, mutableStateOf(true), mutableStateOf(null),
                this, items, cache, suggestions, error, error, products, message, ledger,
            ).execute()
        }
        // Runs after the actions' scope has finished, so the reload sees both the save and the
        // import.
        coroutineScope { reloadInventory(this, api, items, cache, suggestions, error, error, products, message, ledger) }
        assertNull(saved)
        // Four products: the saved one with its size folded into the name, plus Мука, Соль and Чай
        // from the CSV.
        assertEquals(listOf("Кофе · размер: 250 г", "Мука", "Соль", "Чай"), items.value.map { it.name }.sorted())
        // The result message names the imported file.
        assertTrue(message.value!!.contains("goods.csv"), message.value)
        // Exporting the items to CSV and parsing that back keeps every name.
        assertEquals(items.value.map { it.name }.sorted(), parseInventoryCsv(inventoryCsv(items.value)).products.map { it.name }.sorted())
    }

    @Test
    fun productChecksRefuseShortNameAndTakenSku() = runBlocking<Unit> {
        val error = mutableStateOf<String?>(null)
        var sent = false
        val field = { value: String -> mutableStateOf(value) }
        // A one-letter name is refused locally: the send callback never runs and error is set. The
        // other fields are empty apart from "шт".
        submitInventoryProduct({ _, _ -> sent = true }, mutableStateOf(false), field("Ч"), field(""), field(""), field(""), field(""), field(""), field(""), field(""), field("шт"), field(""), field(""), error)
        assertTrue(!sent && error.value != null)
        product("Чай", "TEA")
        // The server refuses a SKU that is already taken, with CONFLICT, even under a different
        // name.
        assertEquals("CONFLICT", assertIs<BackendApiException>(api.saveProduct(OperationUpsertProductRequest(name = "Чай 2", sku = "TEA")).exceptionOrNull()).details.code)
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun priceLabelsOpenThePriceListOfTheProducts() = runComposeUiTest {
        runBlocking { api.saveProduct(OperationUpsertProductRequest(name = "Молоко", sku = "MLK", salePriceTenge = 480)).getOrThrow() }
        setContent { InventoryScreen() }
        // The price-label button lists each product as name · SKU with its sale price.
        onNodeWithText("Ценники").performClick()
        waitUntil(timeoutMillis = 20_000) { onAllNodesWithText("Молоко · MLK").fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText("480 ₸", substring = true).assertExists()
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun openInventoryTakesAProductAnotherSessionCreated() = runComposeUiTest {
        runBlocking { product("Молоко", "MLK") }
        setContent { InventoryScreen() }
        waitUntil(timeoutMillis = 20_000) { onAllNodesWithText("Молоко").fetchSemanticsNodes().isNotEmpty() }
        // A second login gives a separate session; saving through forSession with it means this
        // screen's session did not make the change.
        val other = runBlocking { OptioAuthApi(stub.baseUrl).login("+77010000001", "owner123").getOrThrow() }
        runBlocking { api.forSession(OptioCoreSessionSnapshot(other.token, other.userId, other.organizationId)).saveProduct(OperationUpsertProductRequest(name = "Кефир", sku = "KFR")).getOrThrow() }
        // What refreshWorkspaceAfterRealtimeEvent signals once the bootstrap is reloaded.
        WorkspaceRefreshSignal.request()
        // The screen shows the other session's product once it has reloaded.
        waitUntil(timeoutMillis = 20_000) { onAllNodesWithText("Кефир").fetchSemanticsNodes().isNotEmpty() }
    }
}
