/*
 * Tests OptioOperationsApi against an in-process backend stub, with a session taken from a raw
 * HTTP login. Setup points the desktop QA system properties at the stub's URL. The API objects
 * below are then created with no base URL. Teardown clears the bootstrap cache and the session
 * store, both global, before stopping the stub.
 */
package kz.torvelia.core.operations

import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertTrue
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kz.torvelia.auth.api.LoginResponseDto
import kz.torvelia.core.getHttpClient
import kz.torvelia.core.i18n.BackendApiException
import kz.torvelia.stub.RunningStub
import kz.torvelia.stub.startBackendStub

class OptioOperationsApiTest {
    private lateinit var stub: RunningStub

    @BeforeTest
    fun signIn() = runBlocking<Unit> {
        stub = startBackendStub(port = 0)
        System.setProperty("optio.desktop.qa", "true")
        System.setProperty("optio.desktop.qa.endpoint", stub.baseUrl)
        // Logs in with a direct Ktor POST and decodes LoginResponseDto. Its token, user id and
        // organization id then go into the session store.
        val login = getHttpClient().post("${stub.baseUrl}/api/auth/login") {
            contentType(ContentType.Application.Json)
            setBody(buildJsonObject { put("phone", "+77010000001"); put("password", "owner123"); put("platform", "desktop") })
        }.body<LoginResponseDto>()
        OptioCoreSessionStore.setSession(login.token, login.userId, login.organizationId)
    }

    @AfterTest
    fun stop() {
        OperationsBootstrapCache.clear()
        OptioCoreSessionStore.clear()
        stub.stop()
    }

    @Test
    fun createdProductIsListedAfterBootstrap() = runBlocking<Unit> {
        val api = OptioOperationsApi()
        val bootstrap = api.getBootstrapData().getOrThrow()
        assertEquals("org-dist", bootstrap.profile.organization.id)
        // The signed-in organization, org-dist, starts with no products.
        assertTrue(bootstrap.products.isEmpty())

        val saved = api.saveProduct(OperationUpsertProductRequest(sku = "MLK-1", name = "Молоко 1 л", salePriceTenge = 450)).getOrThrow()
        val listed = api.listProducts().getOrThrow()

        assertEquals(listOf(saved.id), listed.map { it.id })
        // The Int 450 given in the request comes back as the Long 450L in the listing.
        assertEquals(450L, listed.single().salePriceTenge)
    }

    @Test
    fun balancesWithReservedQuantitiesAreAskedOfTheServerWhileTheBootstrapIsFresh() = runBlocking<Unit> {
        val api = OptioOperationsApi()
        val warehouse = api.listWarehouses(forceRefresh = true).getOrThrow().first()
        val tea = api.saveProduct(OperationUpsertProductRequest(sku = "TEA", name = "Чай", salePriceTenge = 500)).getOrThrow()
        fun goodsIn(quantity: Double) = OperationCreateMovementDocumentRequest("GOODS_IN", warehouseId = warehouse.id,
            items = listOf(OperationMovementDocumentItemDto(productId = tea.id, productName = tea.name, quantity = quantity, priceTenge = 300)))
        // The first receipt of 5 happens before the cache refresh and the second receipt of 2
        // after it. A balance of 7.0 shows that listStockBalances with includeReserved asked the
        // server rather than using the freshly cached 5.0.
        api.createMovementDocumentOnline(goodsIn(5.0)).getOrThrow()
        OperationsBootstrapCache.refresh(api).getOrThrow()
        api.createMovementDocumentOnline(goodsIn(2.0)).getOrThrow()
        assertEquals(7.0, api.listStockBalances(includeReserved = true).getOrThrow().single { it.productId == tea.id }.quantity)
    }

    @Test
    fun failedWriteComesBackAsBackendErrorAndExpiredSessionAsExpiry() = runBlocking<Unit> {
        val api = OptioOperationsApi()
        api.saveProduct(OperationUpsertProductRequest(sku = "MLK-1", name = "Молоко")).getOrThrow()

        // A second save with the same SKU, MLK-1, is refused, and the Result holds a
        // BackendApiException with status 409.
        val duplicate = api.saveProduct(OperationUpsertProductRequest(sku = "MLK-1", name = "Кефир")).exceptionOrNull()
        assertEquals(409, assertIs<BackendApiException>(duplicate).details.statusCode)

        // With an unknown token, listProducts fails with OptioSessionExpiredException, not a
        // generic backend error.
        OptioCoreSessionStore.setSession("unknown-token", "u-dist-owner", "org-dist")
        assertIs<OptioSessionExpiredException>(api.listProducts().exceptionOrNull())
    }
}
