/*
 * Checks a retail outlet's selling, cash shift, history, returns, receipt printing, staff and
 * stock jobs against a backend started in-process. Before each test, signIn gives user.home a
 * fresh temporary directory, starts the backend, points the app's endpoint at it, and signs in the
 * director through signInAs. signInAs fills both global session stores, so calling it later in a
 * test moves every call of the shared api to the new user. seed sets up a warehouse with 10 milk
 * and 10 bread and an open shift holding 1 000 ₸, and sell posts cash receipts with a
 * caller-chosen idempotency key. Tests then use the workspace's Compose screens, its action and
 * loader functions, or the API directly.
 */
package kz.torvelia.core.presentation

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.pressKey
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
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kz.torvelia.auth.api.LoginResponseDto
import kz.torvelia.auth.api.OptioAccessContext
import kz.torvelia.auth.api.OptioSessionStore
import kz.torvelia.core.access.toOptioUiRole
import kz.torvelia.core.getHttpClient
import kz.torvelia.core.i18n.BackendApiException
import kz.torvelia.core.i18n.OptioLanguage
import kz.torvelia.core.operations.OfflineSyncQueue
import kz.torvelia.core.operations.OperationCashierShiftDto
import kz.torvelia.core.operations.OperationCreateCashOperationRequest
import kz.torvelia.core.operations.OperationCreateMovementDocumentRequest
import kz.torvelia.core.operations.OperationCreateSalesReceiptRequest
import kz.torvelia.core.operations.OperationMovementDocumentItemDto
import kz.torvelia.core.operations.OperationOpenCashierShiftRequest
import kz.torvelia.core.operations.OperationPosLinePriceOverride
import kz.torvelia.core.operations.OperationProductDto
import kz.torvelia.core.operations.OperationRegisterEmployeeRequest
import kz.torvelia.core.operations.OperationResetUserPasswordRequest
import kz.torvelia.core.operations.OperationSalesReceiptDto
import kz.torvelia.core.operations.OperationUpsertProductRequest
import kz.torvelia.core.operations.OperationWarehouseDto
import kz.torvelia.core.operations.OptioCoreSessionStore
import kz.torvelia.core.operations.OptioOperationsApi
import kz.torvelia.core.receipt.rows
import kz.torvelia.core.utils.model.data.UserProfile
import kz.torvelia.stub.RunningStub
import kz.torvelia.stub.startBackendStub

/**
 * The retail outlet's jobs against the backend stand-in started in-process: a director's catalogue,
 * stock, shift, sales, receipts and returns, through the workspace's own loaders, actions and root.
 */
@OptIn(ExperimentalTestApi::class)
class RetailOutletTest {
    /**
     * Replaced before each test, so no receipts, shifts or products carry over from one test to
     * the next.
     */
    private lateinit var stub: RunningStub
    private lateinit var api: OptioOperationsApi
    private lateinit var profile: UserProfile

    @BeforeTest
    fun signIn() = runBlocking {
        // Each test gets a new empty user.home, keeping anything resolved from the home directory
        // out of the real one.
        System.setProperty("user.home", Files.createTempDirectory("retail-home").toString())
        stub = startBackendStub(port = 0)
        System.setProperty("optio.desktop.qa", "true")
        System.setProperty("optio.desktop.qa.endpoint", stub.baseUrl)
        // The director's profile is the one the workspace screens and access checks use, unless a
        // test signs in as someone else.
        profile = signInAs("+77020000001", "retail123")
        api = OptioOperationsApi()
    }

    @AfterTest
    fun stop() {
        OptioSessionStore.clear()
        OptioCoreSessionStore.clear()
        stub.stop()
    }

    /**
     * Besides returning a profile, this replaces the global sessions, so every later api call runs
     * as the user just signed in.
     */
    private suspend fun signInAs(phone: String, password: String): UserProfile {
        val login = getHttpClient().post("${stub.baseUrl}/api/auth/login") {
            contentType(ContentType.Application.Json)
            setBody(buildJsonObject { put("phone", phone); put("password", password); put("platform", "desktop") })
        }.body<LoginResponseDto>()
        OptioCoreSessionStore.setSession(login.token, login.userId, login.organizationId)
        OptioSessionStore.set(OptioAccessContext(login.token, login.organizationId, login.balanceTenge, login.module, login.balanceVisible))
        // Unlike the procurement profile, this one also carries the phone and branch name from the
        // login answer.
        return UserProfile(
            username = login.user.fullName, role = login.user.role.toOptioUiRole(), module = login.module.name, subRole = login.user.role,
            phone = login.user.phone, organizationId = login.organizationId, branchId = login.user.branchId,
            branchName = login.user.branchName, permissions = login.user.permissions, accessRole = login.user.kind,
        )
    }

    /** Milk (480 ₸) and bread (250 ₸), ten of each received into the branch's warehouse, and a shift opened with 1 000 ₸. */
    private suspend fun seed(): Triple<OperationWarehouseDto, List<OperationProductDto>, OperationCashierShiftDto> {
        // first fails the test if no warehouse belongs to the director's branch.
        val warehouse = api.listWarehouses(forceRefresh = true).getOrThrow().first { it.branchId == profile.branchId }
        val products = listOf(
            OperationUpsertProductRequest(sku = "MLK-1", barcode = "4870001000011", name = "Молоко 1 л", salePriceTenge = 480, purchasePriceTenge = 350),
            OperationUpsertProductRequest(sku = "BRD-1", barcode = "4870001000028", name = "Хлеб белый", salePriceTenge = 250, purchasePriceTenge = 180),
        ).map { api.saveProduct(it).getOrThrow() }
        // Receives 10 of each product at its purchase price, so every test starts with 10 milk and
        // 10 bread in stock.
        api.createMovementDocumentOnline(
            OperationCreateMovementDocumentRequest(
                type = "GOODS_IN", warehouseId = warehouse.id,
                items = products.map { OperationMovementDocumentItemDto(productId = it.id, productName = it.name, quantity = 10.0, priceTenge = it.purchasePriceTenge) },
            ),
        ).getOrThrow()
        // Opens the shift with 1 000 ₸ in the till, under the key "open-1".
        val shift = api.openCashierShift(OperationOpenCashierShiftRequest(warehouse.id, 1_000, "open-1")).getOrThrow()
        return Triple(warehouse, products, shift)
    }

    /**
     * Returns the Result unopened so that tests can check refusals. Each line is priced at the
     * product's sale price and paid in cash.
     */
    private suspend fun sell(warehouse: OperationWarehouseDto, shift: OperationCashierShiftDto, product: OperationProductDto, quantity: Double, key: String) =
        api.createSalesReceiptOnline(
            OperationCreateSalesReceiptRequest(
                idempotencyKey = key, warehouseId = warehouse.id, shiftId = shift.id, paymentMethod = "CASH",
                items = listOf(OperationMovementDocumentItemDto(productId = product.id, productName = product.name, quantity = quantity, priceTenge = product.salePriceTenge)),
            ),
        )

    private suspend fun stockOf(warehouse: OperationWarehouseDto, product: OperationProductDto): Double =
        api.listStockBalances(warehouseId = warehouse.id, forceRefresh = true).getOrThrow().single { it.productId == product.id }.quantity

    @Test
    fun cashierScansABarcodeAndPaysCashWithChange() = runComposeUiTest {
        val (warehouse, products) = runBlocking { seed() }
        setContent { RetailOutletWorkspace("sales", profile) }
        // The product row, shown as SKU and barcode, appears only after the workspace has loaded
        // its catalogue.
        waitUntil(timeoutMillis = 20_000) { onAllNodesWithText("MLK-1 · 4870001000011").fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText("Штрихкод, SKU или название").performTextInput("4870001000011")
        // Pressing Enter in the search field adds the scanned product to the cart.
        onNodeWithText("Штрихкод, SKU или название").performKeyInput { pressKey(Key.Enter) }
        // The pay button's label shows the cart total, which for one milk is 480 ₸.
        waitUntil(timeoutMillis = 20_000) { onAllNodesWithText("Оплатить 480 ₸").fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText("Получено наличными, ₸").performTextInput("2000")
        // 2 000 − 480 = 1 520, shown with a space between the thousands.
        waitUntil { onAllNodesWithText("Сдача: 1 520 ₸").fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText("Оплатить 480 ₸").performClick()
        waitUntil(timeoutMillis = 20_000) { onAllNodesWithText("Продажа завершена").fetchSemanticsNodes().isNotEmpty() }
        // One milk was sold from 10, so 9.0 should remain.
        assertEquals(9.0, runBlocking { stockOf(warehouse, products[0]) })
    }

    @Test
    fun closingTheShiftComparesTheCountedCashWithWhatTheTillShouldHold() = runBlocking {
        val (warehouse, products, shift) = seed()
        // Pays 300 ₸ into the open shift.
        api.createCashOperationOnline(OperationCreateCashOperationRequest("CASH_IN", 300, "in-1", shiftId = shift.id)).getOrThrow()
        sell(warehouse, shift, products[0], 1.0, "sale-1").getOrThrow()
        // By now the till should hold 1 000 + 300 + 480 = 1 780 ₸, so taking out 5 000 is refused
        // with 409.
        val tooMuch = api.createCashOperationOnline(OperationCreateCashOperationRequest("CASH_OUT", 5_000, "out-1", shiftId = shift.id)).exceptionOrNull()
        assertEquals(409, assertIs<BackendApiException>(tooMuch).details.statusCode)

        val current = mutableStateOf<OperationCashierShiftDto?>(shift)
        val message = mutableStateOf("")
        val job = mutableStateOf<Job?>(null)
        // The snackbar waits for a host that this test doesn't draw, so its scope is cancelled at the end.
        val scope = CoroutineScope(Dispatchers.IO)
        // The action is built from loose states and then called at once with the counted amount of
        // 1 580 ₸.
        CloseCashierShiftAction(
            "ctx", mutableStateOf(0L), scope, current, message, mutableStateOf(false), mutableStateOf(true), job, api, mutableStateOf("ctx"),
            SnackbarHostState(), mutableStateOf(0L), mutableStateOf(null), mutableStateOf({}), mutableStateOf(false), mutableStateListOf(),
        )(1_580)
        // The close runs as a job in the IO scope, and joining it makes the assertions below see
        // its result.
        job.value?.join()
        scope.cancel()

        // 1 000 opening + 300 paid in + 480 sold = 1 780 expected; 1 580 counted.
        assertNull(current.value)
        // The amount is written with the Unicode minus sign U+2212, not a hyphen, so the message
        // must match that exact character.
        assertEquals(retailUiText(RetailUiText.ShiftClosedVariance, args = *arrayOf("amount" to "\u2212200 ₸")), message.value)
        // The same message text must still be recognised as a completed-shift message.
        assertEquals(RetailFeedbackKind.SHIFT_COMPLETE, retailFeedbackKind(message.value))
    }

    @Test
    fun theShiftStaysOpenWhileOneOfItsSalesWaitsToBeSent() = runComposeUiTest {
        val (warehouse, products, shift) = runBlocking { seed() }
        val unsent = OperationCreateSalesReceiptRequest(
            idempotencyKey = "sale-queued", warehouseId = warehouse.id, shiftId = shift.id, paymentMethod = "CASH",
            items = listOf(OperationMovementDocumentItemDto(productId = products[0].id, productName = products[0].name, quantity = 1.0, priceTenge = 480)),
        )
        // Puts a sale in the offline queue as if sending had timed out, so the shift has a receipt
        // that has not yet reached the backend.
        OfflineSyncQueue.enqueueSalesReceipt(unsent, "timeout")
        try {
            setContent { RetailOutletWorkspace("sales", profile) }
            waitUntil(timeoutMillis = 20_000) { onAllNodesWithText("Закрыть смену").fetchSemanticsNodes().isNotEmpty() }
            // Counting exactly the opening 1 000 ₸ leaves no cash difference, so the pending
            // receipt is the only thing that can block the close.
            onNodeWithText("Пересчитано в кассе, ₸").performTextInput("1000")
            onNodeWithText("Закрыть смену").performClick()
            // The workspace must ask for the receipt to be reconciled first instead of closing the
            // shift.
            waitUntil(timeoutMillis = 20_000) { onAllNodesWithText(retailUiText(RetailUiText.ReconcileReceiptFirst)).fetchSemanticsNodes().isNotEmpty() }
            // The backend must still report the same shift as current.
            assertEquals(shift.id, runBlocking { api.currentCashierShift(warehouse.id).getOrThrow().id })
        } finally {
            // The queue is global, so it is emptied even when an assertion fails, keeping the
            // queued sale out of later tests.
            OfflineSyncQueue.clearAll()
        }
    }

    @Test
    fun historyListsTheSaleWithItsReceiptAndPdf() = runBlocking {
        val (warehouse, products, shift) = seed()
        // Two bread at 250 ₸ each make a total of 500 ₸, which the receipt rows check below.
        sell(warehouse, shift, products[1], 2.0, "sale-1").getOrThrow()
        val sales = mutableStateListOf<RetailSale>()
        val job = mutableStateOf<Job?>(null)
        // Fills sales from the backend through a job launched in this scope, and the job is stored
        // in job.
        loadRetailSales(this, "ctx", mutableStateOf(0L), job, mutableStateOf({}), mutableStateOf(false), api, mutableStateOf("ctx"), sales, mutableStateOf(""))
        job.value?.join()

        val sale = sales.single()
        // The first receipt of a fresh backend gets this number.
        assertEquals("Ч-000001", sale.id)
        assertTrue(sale.canStartReturn())
        // sourceReceiptId is asserted non-null here, since a sale built from a receipt must point
        // back to it.
        val rows = api.getRetailReceiptDocument(sale.sourceReceiptId!!).getOrThrow().rows(kk = false)
        assertTrue(rows.any { it.label == "Итого" && it.value == "500 ₸" })
        // Asks for the receipt PDF laid out for 58 mm paper without marking the receipt as
        // printed.
        val pdf = api.getRetailReceiptPdf(sale.sourceReceiptId!!, null, 58, localized = false, markPrinted = false).getOrThrow()
        assertEquals("%PDF-", pdf.decodeToString(endIndex = 5))
    }

    @Test
    fun returnOfOneLineTakesTheGoodsBackAndPaysTheCashOut() = runBlocking {
        val (warehouse, products, shift) = seed()
        // Sells 2 milk for 960 ₸, taking stock down to 8.
        val receipt = sell(warehouse, shift, products[0], 2.0, "sale-1").getOrThrow()
        // No quantities have been returned yet, so one of the two units on item "1" may be
        // selected. The cast throws if the update was rejected.
        val selection = (RetailReturnSelection.from(receipt, emptyMap()).updateQuantity("1", 1.0) as RetailReturnSelectionUpdate.Updated).selection
        // The draft has no saved snapshot, and its save and clear callbacks do nothing.
        val draftState = RetailPosDraftState("return-test", initialSnapshot = null, saveSnapshot = {}, clearSnapshot = {})
        val result = mutableStateOf<RetailReturnResult?>(null)
        val busy = mutableStateOf(false)
        retailReturnDialogSubmitReturn(
            draftState, this, mutableStateOf<OperationSalesReceiptDto?>(receipt), mutableStateOf(null), mutableStateOf(null), true,
            mutableStateOf(selection), mutableStateOf("Брак"), mutableStateOf("ВЗ-1"), api, {}, busy, mutableStateOf(null), result,
            mutableStateOf(RetailReturnStep.REVIEW), mutableStateOf(emptyMap()), receipt.id, false, RetailReturnDraftPersistenceGuard(),
            mutableStateOf(0),
        )
        // Polls every 20 ms until the submit has finished.
        while (busy.value) kotlinx.coroutines.delay(20)

        assertEquals(RetailReturnResultKind.CONFIRMED, result.value?.kind)
        // Taking one unit back raises the stock from 8 to 9.
        assertEquals(9.0, stockOf(warehouse, products[0]))
        // 1 000 opening plus 960 sold minus 480 paid back leaves 1 480 ₸ expected in the till.
        assertEquals(1_000L + 960 - 480, api.currentCashierShift(warehouse.id).getOrThrow().expectedCashTenge)
        val returned = api.listSalesReceipts().getOrThrow().single()
        // Rebuilds the selection with each item's already-returned quantity, taken from the
        // receipt's settlement.
        val left = RetailReturnSelection.from(returned, returned.deliverySettlement!!.items.associate { it.sourceItemId to it.returnedQuantity })
        // Only one unit remains returnable, so asking for 2 is rejected.
        val tooMany = assertIs<RetailReturnSelectionUpdate.Rejected>(left.updateQuantity("1", 2.0))
        assertEquals(RetailReturnQuantityRejection.EXCEEDS_REMAINING_QUANTITY, tooMany.rejection)
    }

    @Test
    fun salesAreRefusedForStockPriceRightsAndAnUnconfirmedKaspiPayment() = runBlocking {
        val (warehouse, products, shift) = seed()
        // Eleven units cannot be sold when only 10 are in stock, so the backend answers 409.
        assertEquals(409, assertIs<BackendApiException>(sell(warehouse, shift, products[0], 11.0, "sale-1").exceptionOrNull()).details.statusCode)
        // The line sends a price override whose figures the backend no longer accepts. The refusal
        // is read as a catalogue change rather than a general error.
        val stale = api.createSalesReceiptOnline(
            OperationCreateSalesReceiptRequest(
                idempotencyKey = "sale-2", warehouseId = warehouse.id, shiftId = shift.id,
                items = listOf(OperationMovementDocumentItemDto(productId = products[0].id, productName = "", quantity = 1.0, priceOverride = OperationPosLinePriceOverride(400, 300))),
            ),
        ).exceptionOrNull()
        assertEquals(RetailLinePriceRejection.CATALOG_CHANGED, stale!!.retailLinePriceRejection())
        // Creates a Kaspi QR payment of 480 ₸ that nobody has paid yet.
        val kaspi = api.createKaspiQrPayment(480, "", "").getOrThrow()
        assertEquals("PENDING", api.getKaspiQrPayment(kaspi.id).getOrThrow().status)
        // Asking for the verified receipt while the payment is still pending is refused with 409.
        assertEquals(409, assertIs<BackendApiException>(api.verifiedKaspiReceipt(kaspi.id).exceptionOrNull()).details.statusCode)
        // A sale paid by KASPI_QR is refused while its payment is unconfirmed, and the message
        // names the reason.
        val byKaspi = api.createSalesReceiptOnline(
            OperationCreateSalesReceiptRequest(
                idempotencyKey = "sale-3", warehouseId = warehouse.id, shiftId = shift.id, paymentMethod = "KASPI_QR",
                items = listOf(OperationMovementDocumentItemDto(productId = products[0].id, productName = "", quantity = 1.0, priceTenge = 480)),
            ),
        ).exceptionOrNull()
        assertEquals("Оплата Kaspi QR не подтверждена", assertIs<BackendApiException>(byKaspi).details.message)
        // The same attempt sent twice is one receipt.
        assertEquals(sell(warehouse, shift, products[1], 1.0, "sale-4").getOrThrow().id, sell(warehouse, shift, products[1], 1.0, "sale-4").getOrThrow().id)
        // Bread falls from 10 to 9, which shows that the repeated call did not take a second unit.
        assertEquals(9.0, stockOf(warehouse, products[1]))
    }

    @Test
    fun receiptIsLaidOutAsTsplRasterWithoutAPrinterOnThisComputer() = runBlocking {
        val (warehouse, products, shift) = seed()
        val receipt = sell(warehouse, shift, products[0], 1.0, "sale-1").getOrThrow()
        // With 1 000 ₸ received for a 480 ₸ sale, the change is 520 ₸. The !! fails the test if
        // the formatter returns null.
        val thermal = ReceiptFormatter(OptioLanguage.Ru).sale(receipt, receipt.organizationId, "ИП «Береке Маркет»", "", copy = false, cashReceived = 1_000)!!
        assertTrue(thermal.rows.any { it.text == "Сдача" && it.amount == "520 ₸" })
        // Encodes the formatted receipt as TSPL for 58 mm paper, and the !! fails the test on a
        // null result.
        val tspl = TsplReceiptRaster.encode(thermal, PrinterConfig(paper = ReceiptPaper.MM58))!!
        // Only the first ten bytes are decoded, which is enough to see the SIZE command for 58 mm.
        assertTrue(tspl.decodeToString(endIndex = 10).startsWith("SIZE 58 mm"))
        // No receipt printer is found on the machine running the tests, so the raster is checked
        // without printing.
        assertNull(platformReceiptPrinter())
    }

    @Test
    fun directorCreatesACashierWhoSeesOnlySelling() = runBlocking {
        // A phone number with too few digits is not accepted.
        assertTrue(!isValidRetailPhone("+7 701 555"))
        // The local 8-prefixed number is converted to the login form, and the cashier later signs
        // in with the +7 form of the same number.
        val cashier = api.registerEmployee(
            OperationRegisterEmployeeRequest(
                fullName = "Айгерим Касымова", phone = "8 701 555 12 34".toRetailLoginPhone(), password = "kassa2026", role = "Кассир",
                position = "Кассир", permissions = retailDefaultPermissions("Кассир"), branchId = "br-retail-mega", branchIds = listOf("br-retail-mega"),
            ),
        ).getOrThrow()
        val branches = api.listBranches().getOrThrow()
        val employees = mutableStateOf(listOf(cashier.toRetailEmployee(branches)))
        // Adds a second branch to the cashier, and the employees state must be updated with both
        // branch ids in order.
        updateEmployeeBranchRequest(
            api, employees.value.single(), listOf("br-retail-mega", "br-retail-zero"), {}, true, employees, mutableStateOf(branches),
            mutableStateOf(""), mutableStateOf(true),
        )
        assertEquals(listOf("br-retail-mega", "br-retail-zero"), employees.value.single().branchIds)
        // The director may reset the cashier's password, not their own; the cashier then signs in with the new one.
        val listed = api.listCurrentOrganizationEmployees().getOrThrow()
        // A password reset is allowed for the cashier's record but not for the director's own.
        assertTrue(listed.single { it.id == cashier.id }.passwordResetAllowed && !listed.single { it.phone == "+77020000001" }.passwordResetAllowed)
        api.resetEmployeePassword(cashier.id, OperationResetUserPasswordRequest("kassa2027")).getOrThrow()

        // From here on the global session and every api call belong to the cashier, not the
        // director.
        val access = signInAs("+77015551234", "kassa2027").retailAccess()
        // The cashier's default rights let them sell, view sales and take returns.
        assertTrue(access.canSell && access.canViewSales && access.canReturnSales)
        // The cashier gets none of the inventory, staff or settings management rights.
        assertTrue(!access.canManageInventory && !access.canManageEmployees && !access.canManageSettings)
    }

    @Test
    fun productsSavedFromTheDialogAreToppedUpByTheQuickReplenishment() = runBlocking {
        // Stock 0 with a minimum of 5.0 makes the product low on stock as soon as it is saved.
        val saved = RetailProduct(sku = "SGR-1", name = "Сахар 1 кг", category = "Бакалея", stockMilli = 0, reservedMilli = 0, priceTenge = 600, purchaseTenge = 450, barcode = "4870001000035", minStock = 5.0, vatRatePercent = 12.0)
        val product = api.saveProduct(saved.toUpsertRequest(null, "", active = true)).getOrThrow()
        // This test does not call seed, so the saved product is the only one in the catalogue.
        assertEquals(listOf("4870001000035"), api.listProducts(forceRefresh = true).getOrThrow().map { it.barcode })
        val state = RetailWorkspaceState()
        // The context gathers the profile, the access derived from it, the api, this scope and the
        // shared workspace state.
        val ctx = RetailSectionContext("stocks", profile, profile.retailAccess(), api, this, "ctx", mutableStateOf("ctx"), state)
        ctx.reloadProducts()
        // Waits for the product load job so that state.products is filled before it is read.
        state.productsLoadJob.value?.join()
        // 0 is below the minimum of 5.0, so the product must be flagged as low on stock.
        assertTrue(state.products.single().isLowStock)

        replenishRetailStock(ctx, setOf(product.id))
        // Polls every 20 ms until the replenishment has finished, then waits for the reload it
        // triggers.
        while (state.stockReplenishing.value) kotlinx.coroutines.delay(20)
        state.productsLoadJob.value?.join()

        // 20_000 in the milli-named field, thousandths of a unit, is 20 units, and the product is
        // then ready to sell.
        assertEquals(20_000L, state.products.single().stockMilli)
        assertEquals(RetailStockStatus.READY_TO_SELL, state.products.single().stockStatus)
    }
}
