/*
 * Covers the integration center against a backend stub with a retail user. BeforeTest creates two
 * products with only a name, and these are the two issues the first 1C reconciliation finds. The
 * reconciliation tests pass the class's state holders to the screen functions and read the results
 * from them. The ERP, Kaspi and provider-account tests call OptioOperationsApi directly. They
 * check what the backend refuses and what it keeps.
 */
package kz.torvelia.core.main_utils.integrations

import androidx.compose.runtime.mutableStateOf
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import kz.torvelia.auth.api.OptioAuthApi
import kz.torvelia.core.operations.OperationReconciliationSummaryDto
import kz.torvelia.core.operations.OperationUpsertProductRequest
import kz.torvelia.core.operations.OptioCoreSessionStore
import kz.torvelia.core.operations.OptioOperationsApi
import kz.torvelia.stub.RunningStub
import kz.torvelia.stub.startBackendStub

class IntegrationCenterTest {
    private lateinit var stub: RunningStub
    private lateinit var api: OptioOperationsApi
    private val loading = mutableStateOf(false)
    private val error = mutableStateOf("")
    private val status = mutableStateOf("")
    private val summary = mutableStateOf<OperationReconciliationSummaryDto?>(null)

    @BeforeTest
    fun signIn() = runBlocking<Unit> {
        stub = startBackendStub(port = 0)
        val login = OptioAuthApi(stub.baseUrl).login("+77020000001", "retail123").getOrThrow()
        OptioCoreSessionStore.setSession(login.token, login.userId, login.organizationId)
        api = OptioOperationsApi(normalizedBaseUrl = stub.baseUrl)
        // The products get a name and nothing else, so the 1C connector starts with exactly two
        // unresolved mismatches.
        listOf("Чай", "Кофе").forEach { api.saveProduct(OperationUpsertProductRequest(name = it)).getOrThrow() }
    }

    @AfterTest
    fun stop() {
        OptioCoreSessionStore.clear()
        stub.stop()
    }

    /**
     * single throws unless exactly one mismatch has this name.
     */
    private fun mismatch(name: String) = summary.value!!.mismatches.single { it.displayName == name }

    @Test
    fun runReconciliationIgnoreOneMismatchWithAReasonAndSeeItInTheAudit() = runBlocking<Unit> {
        runOneCReconciliation(api, loading, status, error, summary)
        assertEquals(2, summary.value!!.connector.totalIssues)
        // Ignoring with a reason marks the mismatch ignored, and the status text includes both the
        // reason and the word ignored.
        submitOneCAction(api, status, loading, error, summary, mismatch("Чай"), "ignore", "", "Не ведём в 1C")
        assertEquals("ignored", mismatch("Чай").status)
        assertTrue("Не ведём в 1C" in status.value && "ignored" in status.value)
        // Mapping the other product to an external code resolves the last issue, so the connector
        // turns healthy.
        submitOneCAction(api, status, loading, error, summary, mismatch("Кофе"), "map", "1C-0042", "Найден в 1C")
        assertEquals("healthy", summary.value!!.connector.status)
        // A fresh run keeps the ignore and counts the mapped product as 1 matched product.
        runOneCReconciliation(api, loading, status, error, summary)
        assertEquals("ignored", mismatch("Чай").status)
        assertEquals(1, summary.value!!.entities.first { it.entityType == "products" }.matched)
    }

    @Test
    fun anIgnoreWithoutAReasonIsRefused() = runBlocking<Unit> {
        // Submitting is blocked for an ignore with a blank reason and for a map with a blank code.
        assertFalse(reconciliationActionCanSubmit("ignore", "", "   "))
        assertFalse(reconciliationActionCanSubmit("map", " ", "причина"))
        runOneCReconciliation(api, loading, status, error, summary)
        // The check is bypassed here. The backend refuses the blank reason, error is set and the
        // mismatch stays open.
        submitOneCAction(api, status, loading, error, summary, mismatch("Чай"), "ignore", "", " ")
        assertTrue(error.value.isNotBlank())
        assertEquals("open", mismatch("Чай").status)
    }

    @Test
    fun erpCredentialIsIssuedRotatedAndRevoked() = runBlocking<Unit> {
        val warehouse = api.getErpWorkspace().getOrThrow().warehouses.first()
        api.postErpAction("connectors", mapOf("name" to "1C Бухгалтерия", "warehouseId" to warehouse.id)).getOrThrow()
        val connector = api.getErpWorkspace().getOrThrow().connectors.single()
        // Each rotation issues a new credential, so two rotations give different values, and the
        // connector reports that it has one.
        val first = api.rotateErpCredential(connector.id).getOrThrow()
        val second = api.rotateErpCredential(connector.id).getOrThrow()
        assertTrue(second.connector.hasCredential)
        assertNotEquals(first.credential, second.credential)
        api.postErpAction("credentials/revoke", mapOf("connectorId" to connector.id)).getOrThrow()
        assertFalse(api.getErpWorkspace().getOrThrow().connectors.single().hasCredential)
        // After a revoke there is no credential left, so a second revoke fails.
        assertTrue(api.postErpAction("credentials/revoke", mapOf("connectorId" to connector.id)).isFailure)
    }

    @Test
    fun erpRefusesABlankNameImportOfOptioOwnedDataAndExportsWithoutAKey() = runBlocking<Unit> {
        val warehouse = api.getErpWorkspace().getOrThrow().warehouses.first()
        // A name of only a space is refused.
        assertTrue(api.postErpAction("connectors", mapOf("name" to " ", "warehouseId" to warehouse.id)).isFailure)
        api.postErpAction("connectors", mapOf("name" to "ERP", "warehouseId" to warehouse.id)).getOrThrow()
        val id = api.getErpWorkspace().getOrThrow().connectors.single().id
        // An IMPORT policy for stock is refused for this connector.
        assertTrue(api.postErpAction("policies", mapOf("connectorId" to id, "entity" to "stock", "mode" to "IMPORT")).isFailure)
        api.postErpAction("exports", mapOf("connectorId" to id, "entity" to "products")).getOrThrow()
        val jobs = api.getErpWorkspace().getOrThrow().jobs
        // The export runs before any credential exists. The workspace then holds two jobs, both
        // FAILED.
        assertEquals(listOf("FAILED", "FAILED"), jobs.map { it.status })
        api.rotateErpCredential(id).getOrThrow()
        // Once a credential is issued, retrying the first failed job finishes as DONE and leaves
        // one mapping.
        api.postErpAction("jobs/resolve", mapOf("jobId" to jobs.first().id, "resolution" to "RETRY")).getOrThrow()
        val workspace = api.getErpWorkspace().getOrThrow()
        assertEquals("DONE", workspace.jobs.single { it.id == jobs.first().id }.status)
        assertEquals(1, workspace.mappings.size)
    }

    @Test
    fun kaspiReconciliationReportsAnUnpaidQrAsMissingPayment() = runBlocking<Unit> {
        // The QR for 1500 is created but never paid.
        api.createKaspiQrPayment(1500, "receipt-1", "br-retail-mega").getOrThrow()
        val rows = mutableStateOf(emptyList<kz.torvelia.core.operations.OperationFinanceKaspiReconciliationDto>())
        refreshKaspiReconciliation(api, loading, error, rows)
        val row = rows.value.single()
        // Nothing was received, so both the expected amount and the difference are 1500, and the
        // row is MISSING_PAYMENT.
        assertEquals(1500L to 1500L, row.expectedAmountTenge to row.differenceTenge)
        assertEquals("MISSING_PAYMENT", row.status)
    }

    @Test
    fun providerTokenIsSavedWithoutBeingShownAndEnablingNeedsIt() = runBlocking<Unit> {
        val kaspi = api.listIntegrationAccounts().getOrThrow().single { it.provider == "KASPI" }
        // Enabling without a token is refused, and so is a daily limit of "0" even with a token.
        assertTrue(api.saveIntegrationAccount(kaspi.copy(enabled = true)).isFailure)
        assertTrue(api.saveIntegrationAccount(kaspi.copy(token = "t", dailyLimit = "0")).isFailure)
        val saved = api.saveIntegrationAccount(kaspi.copy(token = "kaspi-secret", merchantId = "M-1", enabled = true)).getOrThrow()
        // The saved account is ACTIVE, and its token comes back empty instead of echoing the value
        // sent.
        assertEquals("ACTIVE" to "", saved.status to saved.token)
        assertTrue(integrationReadiness(saved).all { it.ready })
        // The merchant id is kept and reads back from a fresh listing.
        assertEquals("M-1", api.listIntegrationAccounts().getOrThrow().single { it.id == kaspi.id }.merchantId)
    }
}
