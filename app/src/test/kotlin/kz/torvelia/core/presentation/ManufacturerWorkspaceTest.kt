/*
 * Each test gets a new temporary home directory and pending-production file, a stub, and a login
 * as the manufacturer account through a raw HTTP POST. It then builds a ManufacturerWorkspaceState
 * on its own scope. Workspace actions launch work on that scope and return, so tests poll the
 * state through waitFor instead of awaiting a result. seed() builds the shared fixture of flour,
 * sugar, cookies, stock and a recipe that most tests start from. Teardown cancels the scope first,
 * so no launched work keeps running against the stopped stub or the cleared session.
 */
package kz.torvelia.core.presentation

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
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
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kz.torvelia.auth.api.LoginResponseDto
import kz.torvelia.core.getHttpClient
import kz.torvelia.core.operations.ManufacturingConsumptionInput
import kz.torvelia.core.theme.optioColors
import kz.torvelia.core.operations.OperationCreateMovementDocumentRequest
import kz.torvelia.core.operations.OperationCreateProductionBatchRequest
import kz.torvelia.core.operations.OperationMovementDocumentItemDto
import kz.torvelia.core.operations.OperationUpsertBranchRequest
import kz.torvelia.core.operations.OperationUpsertWarehouseRequest
import kz.torvelia.core.operations.OptioCoreSessionStore
import kz.torvelia.core.operations.OptioOperationsApi
import kz.torvelia.core.operations.PostManufacturingJob
import kz.torvelia.core.operations.ProductionSubmission
import kz.torvelia.stub.RunningStub
import kz.torvelia.stub.startBackendStub

/**
 * The manufacturer's jobs against the stand-in started in-process, through the workspace state and
 * its actions: items, recipes with versions, production runs, planned jobs and pending requests.
 */
class ManufacturerWorkspaceTest {
    private lateinit var stub: RunningStub
    private lateinit var scope: CoroutineScope
    private lateinit var state: ManufacturerWorkspaceState

    @BeforeTest
    fun signIn() = runBlocking {
        // A new temporary directory per test keeps settings and pending files from leaking between
        // tests.
        val home = Files.createTempDirectory("mfg-home")
        System.setProperty("user.home", home.toString())
        // The pending production file sits inside that home, so a failed submission from one test
        // is never seen by another.
        System.setProperty("optio.productionPendingFile", home.resolve("pending.json").toString())
        stub = startBackendStub(port = 0)
        System.setProperty("optio.desktop.qa", "true")
        System.setProperty("optio.desktop.qa.endpoint", stub.baseUrl)
        val login = getHttpClient().post("${stub.baseUrl}/api/auth/login") {
            contentType(ContentType.Application.Json)
            setBody(buildJsonObject { put("phone", "+77030000001"); put("password", "factory123"); put("platform", "desktop") })
        }.body<LoginResponseDto>()
        OptioCoreSessionStore.setSession(login.token, login.userId, login.organizationId)
        // SupervisorJob keeps one failing child from cancelling the rest of the work launched on
        // this scope.
        scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
        // The state gets an API client built with no base URL, so it uses the QA endpoint set just
        // above, and the logged-in organization id.
        state = ManufacturerWorkspaceState(OptioOperationsApi(), scope, true, true, true, true, login.organizationId)
    }

    @AfterTest
    fun stop() {
        scope.cancel()
        OptioCoreSessionStore.clear()
        stub.stop()
    }

    /**
     * Checks the condition up to 200 times, 50 ms apart, which is about 10 seconds. It returns on
     * the first true. Otherwise it fails, and the error includes state.message, so the workspace's
     * own error text shows up in the test report.
     */
    private suspend fun waitFor(condition: () -> Boolean) {
        repeat(200) { if (condition()) return; delay(50) }
        error("condition not met; message: ${state.message.value}")
    }

    /**
     * Every item from this helper uses the unit кг, including the finished cookie. cost defaults
     * to 0.
     */
    private fun item(name: String, sku: String, kind: ManufacturerItemKind, cost: Long = 0) =
        ManufacturerItem(null, name, sku, "", "кг", kind, null, cost, 0)

    /** Flour (50 kg) and sugar (20 kg) received, cookies as the product, and a recipe of 0.5 + 0.2 kg per cookie. */
    private suspend fun seed(): ProductionRecipe {
        listOf(item("Мука", "RAW-1", ManufacturerItemKind.RAW, 200), item("Сахар", "RAW-2", ManufacturerItemKind.RAW, 300), item("Печенье", "FG-1", ManufacturerItemKind.FINISHED))
            .forEach { saveManufacturerItem(state, it); waitFor { state.products.value.any { p -> p.sku == it.sku } } }
        // The items are read back by SKU to get the ids they were saved under, which the receipt
        // and recipe lines need.
        val (flour, sugar, cookie) = listOf("RAW-1", "RAW-2", "FG-1").map { sku -> state.products.value.single { it.sku == sku } }
        val warehouse = state.api.listWarehouses(forceRefresh = true).getOrThrow().first()
        // Receives 50 of flour and 20 of sugar into the first warehouse. Cookies start with no
        // stock.
        state.api.createMovementDocumentOnline(
            OperationCreateMovementDocumentRequest(
                type = "GOODS_IN", warehouseId = warehouse.id,
                items = listOf(OperationMovementDocumentItemDto(productId = flour.id, productName = flour.name, quantity = 50.0), OperationMovementDocumentItemDto(productId = sugar.id, productName = sugar.name, quantity = 20.0)),
            ),
        ).getOrThrow()
        // One cookie takes 0.5 flour and 0.2 sugar. Each line names its material by SKU and by the
        // saved product id.
        val recipe = ProductionRecipe("recipe-1", "Печенье", cookie.sku, cookie.name, 1.0, "шт", listOf(RecipeLine(flour.sku, flour.name, 0.5, "кг", flour.id), RecipeLine(sugar.sku, sugar.name, 0.2, "кг", sugar.id)), cookie.id)
        saveRecipe(recipe)
        // Returns the recipe held in state after the save, not the local object.
        return state.recipes.single()
    }

    private suspend fun saveRecipe(recipe: ProductionRecipe) {
        saveProductionRecipe(
            state.api, recipe, state.message, state.products, scope, state.refreshJob, true, true, true, true, state.dataLoading,
            state.completedProductionCount, state.productionBalances, state.productsLoaded, state.documentsLoaded, state.recipesLoaded,
            state.warehousesLoaded, state.warehouses, state.documents, state.managedWorkspace, state.recipes,
        )
        // Waits until loading has finished and at least one recipe is present.
        waitFor { !state.dataLoading.value && state.recipes.isNotEmpty() }
    }

    /**
     * single fails if the SKU is missing or appears twice.
     */
    private fun stock(sku: String) = state.products.value.single { it.sku == sku }.stock

    @Test
    fun rawMaterialIsCreatedEditedAndArchived() = runBlocking {
        saveManufacturerItem(state, item("Мука", "RAW-1", ManufacturerItemKind.RAW, 200))
        waitFor { state.products.value.any { it.sku == "RAW-1" } }
        val saved = state.products.value.single()
        assertEquals(ManufacturerItemKind.RAW, saved.kind)
        // Renaming and deactivating go through the same save. The wait keys on the new name, and
        // isActive is checked afterwards.
        saveManufacturerItem(state, saved.copy(name = "Мука в/с", isActive = false))
        waitFor { state.products.value.single().name == "Мука в/с" }
        assertEquals(false, state.products.value.single().isActive)
    }

    @Test
    fun savingARecipeAgainAddsAVersion() = runBlocking {
        val recipe = seed()
        // Saving the same recipe with output 2.0 adds revision 2 in the managed workspace.
        // state.recipes still holds one recipe with its two lines.
        saveRecipe(recipe.copy(outputQuantity = 2.0))
        waitFor { state.recipes.single().outputQuantity == 2.0 }
        val versions = state.managedWorkspace.value!!.getOrThrow()!!.recipes.map { it.revision }
        assertEquals(listOf(1, 2), versions)
        assertEquals(2, state.recipes.single().lines.size)
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun recipesOfTwoProductsSavedWithoutANameAreTwoRecipes() = runComposeUiTest {
        val ids = mutableListOf<String>()
        val flour = ManufacturerItem("r", "Мука", "RAW-1", "", "кг", ManufacturerItemKind.RAW, null, 0, 0)
        val cookie = ManufacturerItem("c", "Печенье", "FG-1", "", "шт", ManufacturerItemKind.FINISHED, null, 0, 0)
        val bread = ManufacturerItem("b", "Хлеб", "FG-2", "", "шт", ManufacturerItemKind.FINISHED, null, 0, 0)
        val output = mutableStateOf<ManufacturerItem?>(cookie)
        // The dialog starts with cookie as the output, an empty name and one flour line. Its save
        // callback collects each saved recipe's id.
        val dialog = RecipeDialogColumnContent(
            optioColors(false), mutableStateOf(""), listOf(cookie, bread), output, mutableStateOf("1"),
            listOf(flour), mutableStateOf<ManufacturerItem?>(flour), mutableStateOf("1"), {},
        ) { ids += it.id }
        setContent { Column { dialog(this) } }
        onNodeWithText(manufacturerText(ManufacturerText.Save)).performClick()
        // The output switches to bread between the two clicks while the name stays empty. Two
        // distinct ids show that the second save did not overwrite the cookie recipe.
        output.value = bread
        onNodeWithText(manufacturerText(ManufacturerText.Save)).performClick()
        assertEquals(2, ids.toSet().size)
    }

    @Test
    fun aRecipeWithAnUnsavedProductIsRefused() = runBlocking {
        // The line's material id "missing" is not among the saved products, so the save is refused
        // with a message that starts with "Ошибка".
        saveProductionRecipe(
            state.api, ProductionRecipe("r", "X", "FG-9", "X", 1.0, "шт", listOf(RecipeLine("RAW-9", "Y", 1.0, "кг", "missing"))),
            state.message, state.products, scope, state.refreshJob, true, true, true, true, state.dataLoading,
            state.completedProductionCount, state.productionBalances, state.productsLoaded, state.documentsLoaded, state.recipesLoaded,
            state.warehousesLoaded, state.warehouses, state.documents, state.managedWorkspace, state.recipes,
        )
        assertTrue(state.message.value.startsWith("Ошибка"), state.message.value)
    }

    @Test
    fun aBatchOfTenTakesTheMaterialsAndAddsTheProduct() = runBlocking {
        val recipe = seed()
        // 10 cookies at 0.5 and 0.2 each use 5 flour and 2 sugar. Flour goes from 50 to 45, sugar
        // from 20 to 18, and cookies from 0 to 10.
        runProduction(state, OptioCoreSessionStore.snapshot.value, recipe, "10", state.productionWarehouse)
        waitFor { !state.productionBusy.value }
        // Stock is read after an explicit refresh, once loading has finished.
        state.refresh()
        waitFor { !state.dataLoading.value && stock("FG-1") == 10.0 }
        assertEquals(45.0, stock("RAW-1"))
        assertEquals(18.0, stock("RAW-2"))
        assertEquals(1, state.completedProductionCount.value)
    }

    @Test
    fun aBatchAboveTheStockIsRefusedBeforeSending() = runBlocking {
        val recipe = seed()
        // 200 cookies need 200 × 0.5 = 100 kg of flour against 50 on hand. The run is refused
        // before sending: no pending submission is left and flour stays at 50.
        runProduction(state, OptioCoreSessionStore.snapshot.value, recipe, "200", state.productionWarehouse)
        assertEquals("Ошибка: Мука: На выпуск 100 кг, Доступно на складе 50 кг", state.message.value)
        assertNull(ProductionSubmission.pending(OptioCoreSessionStore.snapshot.value!!.owner))
        assertEquals(50.0, stock("RAW-1"))
    }

    @Test
    fun aPlannedJobIsPostedWithActualUseGoodAndRejects() = runBlocking {
        val recipe = seed()
        // A PLANNED job for 4 cookies, created on the server.
        val job = state.api.createProductionBatch(OperationCreateProductionBatchRequest(recipe.id, "plan-1", outputQuantity = 4.0, status = "PLANNED")).getOrThrow()
        // The job id is the target, and the key is formed as mfg: plus that id. Good quantity is
        // "3", and each material has its own pair of quantity strings.
        fun post(reason: String) = PostManufacturingJob(
            job.id, "mfg:${job.id}", "3", "1", reason, "B-1", "",
            listOf(ManufacturingConsumptionInput(recipe.lines[0].materialProductId!!, "2.1", "0.1"), ManufacturingConsumptionInput(recipe.lines[1].materialProductId!!, "0.8", "0")),
        )
        // Posting with an empty reason fails. With the reason "трещины" it goes through and
        // reports goodQuantity "3".
        assertTrue(runCatching { state.api.postManufacturingJob(post("")) }.isFailure)
        val posted = state.api.postManufacturingJob(post("трещины"))
        assertEquals("3", posted.posting?.goodQuantity)
        state.refresh()
        waitFor { stock("FG-1") == 3.0 }
        // Cookies reach 3, and flour ends at 47.9, which is 50 less the 2.1 in its first
        // consumption field.
        assertEquals(47.9, stock("RAW-1"))
    }

    @Test
    fun aFailedBatchStaysPendingUntilCancelled() = runBlocking {
        val session = OptioCoreSessionStore.snapshot.value
        val request = OperationCreateProductionBatchRequest("no-such-recipe", "production:1", outputQuantity = 1.0)
        // An unknown recipe makes the submit fail, but the request is kept as pending for the
        // session owner.
        assertTrue(ProductionSubmission.submit(request, session).isFailure)
        assertNotNull(ProductionSubmission.pending(session!!.owner))
        // Cancelling the pending request returns status CANCELLED and removes it.
        assertEquals("CANCELLED", ProductionSubmission.cancelPending(session).getOrThrow().status)
        assertNull(ProductionSubmission.pending(session.owner))
    }

    @Test
    fun settingsMoveTheDefaultWarehouseAndKeepTheProductionWarehouseAndPlanningDays() = runBlocking {
        state.refresh()
        waitFor { state.warehousesLoaded.value && !state.dataLoading.value }
        val first = state.warehouses.value.single()
        val second = state.api.saveWarehouse(OperationUpsertWarehouseRequest(name = "Цех", branchId = first.branchId)).getOrThrow()
        // "0" planning days is refused with the message naming that field. "14" is accepted.
        saveManufacturerSettings(state, "0", second, second)
        assertEquals("Ошибка: Планирование производства, дней", state.message.value)
        saveManufacturerSettings(state, "14", second, second)
        waitFor { state.message.value == "Настройки: сохранено" && state.warehouses.value.size == 2 }
        // After saving, the second warehouse is the organization's only default.
        assertEquals(listOf(second.id), state.api.listWarehouses(forceRefresh = true).getOrThrow().filter { it.isDefault }.map { it.id })
        assertEquals(second.id, state.productionWarehouse?.id)
        // The settings are stored per organization: 14 days, with both warehouse ids set to the
        // second warehouse.
        assertEquals(ManufacturerSettings(14, second.id, second.id), ManufacturerSettingsStore.load(OptioCoreSessionStore.snapshot.value!!.organizationId))
        // Another branch's default warehouse, chosen as the default, is the one shown again.
        val branch = state.api.saveBranch(OperationUpsertBranchRequest(name = "Цех Тараз")).getOrThrow()
        state.refresh()
        waitFor { state.warehouses.value.size == 3 && !state.dataLoading.value }
        // The new branch has its own default warehouse, which is found by branch id and the
        // isDefault flag.
        val other = state.warehouses.value.single { it.branchId == branch.id && it.isDefault }
        saveManufacturerSettings(state, "14", other, second)
        waitFor { state.message.value == "Настройки: сохранено" }
        // defaultWarehouse follows the other branch's warehouse, while the production warehouse
        // argument stays the second one.
        assertEquals(other.id, state.defaultWarehouse?.id)
    }
}
