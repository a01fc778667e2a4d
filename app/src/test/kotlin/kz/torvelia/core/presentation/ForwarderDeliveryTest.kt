/*
 * Covers the forwarder's delivery steps: shipping, cash taken on delivery, delivery attempts and
 * writes kept for a retry. Setup points the pending-delivery file at a fresh temporary path and
 * signs the owner in on the stub. It then writes order o-1 straight into the stub's
 * movementDocuments table, as a NEW SALE of 30 000 tenge for counterparty c-1. The order() helper
 * reloads the documents each time, so assertions see the stub's current state. Its single() fails
 * if any other delivery document appears.
 */
package kz.torvelia.core.presentation

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import java.io.File
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kz.torvelia.auth.api.OptioAuthApi
import kz.torvelia.core.main_utils.partners.PartnersScreenModel
import kz.torvelia.core.operations.OperationCounterpartyDto
import kz.torvelia.core.operations.OperationMovementDocumentDto
import kz.torvelia.core.operations.OptioCoreSessionStore
import kz.torvelia.core.operations.OptioOperationsApi
import kz.torvelia.stub.RunningStub
import kz.torvelia.stub.startBackendStub

class ForwarderDeliveryTest {
    private lateinit var stub: RunningStub
    private lateinit var api: OptioOperationsApi

    @BeforeTest
    fun signInWithAnOrder() = runBlocking<Unit> {
        // createTempFile followed by delete gives a unique path with no file at it, so the
        // pending-write store starts with nothing at that path.
        System.setProperty("optio.deliveryPendingFile", File.createTempFile("delivery-pending", ".json").apply { delete() }.path)
        stub = startBackendStub(port = 0)
        val owner = OptioAuthApi(stub.baseUrl).login("+77010000001", "owner123").getOrThrow()
        OptioCoreSessionStore.setSession(owner.token, owner.userId, owner.organizationId)
        api = OptioOperationsApi(normalizedBaseUrl = stub.baseUrl)
        // Direct table edits go through backend.locked, here and in the later tests.
        stub.backend.locked {
            stub.backend.store(owner.organizationId).table<JsonObject>("movementDocuments")["o-1"] = buildJsonObject {
                put("id", "o-1"); put("organizationId", owner.organizationId); put("type", "SALE"); put("number", "З-1"); put("status", "NEW")
                put("warehouseId", "wh-1"); put("warehouseName", "Склад"); put("counterpartyId", "c-1"); put("counterpartyName", "Магазин Достык")
                put("sourceReceiptId", ""); put("documentDate", "2026-01-10"); put("amountTenge", 30_000); put("comment", ""); put("createdAt", 1)
                // One line of 10 units for 30 000 tenge, matching the order's amountTenge.
                putJsonArray("items") { add(buildJsonObject { put("id", "1"); put("productName", "Молоко"); put("quantity", 10.0); put("amountTenge", 30_000) }) }
            }
        }
    }

    @AfterTest
    fun stop() {
        OptioCoreSessionStore.clear()
        stub.stop()
    }

    /**
     * Loads through the same function the delivery screens use and expects exactly one document.
     */
    private fun order(): OperationMovementDocumentDto = runBlocking { loadDeliveryDocuments(api).getOrThrow().single() }

    @Test
    fun anOrderIsShippedPaidOnDeliveryAndDelivered() = runBlocking<Unit> {
        assertTrue(MobileDeliveryFilter.Active.matches(order()))
        shipDelivery(api, order(), api.newIdempotencyKey("ship")).getOrThrow()
        assertTrue(MobileDeliveryFilter.InTransit.matches(order()))
        collectDeliveryPayment(api, order(), 10_000, "наличными", api.newIdempotencyKey("pay")).getOrThrow()
        // Taking 10 000 in cash on a 30 000 order leaves 20 000 outstanding.
        assertEquals(20_000, order().forwarderSettlement().outstandingAmountTenge)
        // Shipping created one fulfillment, and the attempt is recorded against it.
        val shipment = order().deliverySettlement!!.fulfillments.single()
        recordDeliveryAttempt(api, ForwarderDeliveryAttemptDraft("o-1", "З-1", shipment, "DELIVERED", api.newIdempotencyKey("attempt"))).getOrThrow()
        assertEquals("DELIVERED", order().status)
        assertTrue(MobileDeliveryFilter.Delivered.matches(order()))
        // Every write was answered, so nothing is left in the pending store.
        assertTrue(api.pendingDeliveryWrites().getOrThrow().isEmpty())
    }

    @Test
    fun failedAttemptsNeedAReasonAndPaymentsStayWithinTheDebt() = runBlocking<Unit> {
        shipDelivery(api, order(), api.newIdempotencyKey("ship")).getOrThrow()
        // A second ship of the same order is refused, even with a new key.
        assertTrue(shipDelivery(api, order(), api.newIdempotencyKey("ship")).isFailure)
        val shipment = order().deliverySettlement!!.fulfillments.single()
        // A FAILED attempt without a reason code and text is refused. With "ABSENT" and "Закрыто"
        // it is accepted and the order moves under the Problem filter.
        assertTrue(recordDeliveryAttempt(api, ForwarderDeliveryAttemptDraft("o-1", "З-1", shipment, "FAILED", api.newIdempotencyKey("a"))).isFailure)
        recordDeliveryAttempt(api, ForwarderDeliveryAttemptDraft("o-1", "З-1", shipment, "FAILED", api.newIdempotencyKey("a"), "ABSENT", "Закрыто")).getOrThrow()
        assertTrue(MobileDeliveryFilter.Problem.matches(order()))
        // 30 001 is one tenge over the 30 000 debt, so the payment is refused and the outstanding
        // amount does not change.
        assertTrue(collectDeliveryPayment(api, order(), 30_001, "", api.newIdempotencyKey("pay")).isFailure)
        assertEquals(30_000, order().forwarderSettlement().outstandingAmountTenge)
    }

    @Test
    fun aPaymentTakenOnTheCustomersCardLowersWhatDeliveryCollects() = runBlocking<Unit> {
        val org = order().organizationId
        // Adds counterparty c-1 to the stub so PartnersScreenModel can take a payment for it.
        stub.backend.locked { stub.backend.store(org).table<JsonObject>("counterparties")["c-1"] = buildJsonObject { put("id", "c-1"); put("name", "Магазин Достык") } }
        // The amount is passed as the text "12 000" and accepted. The order's outstanding then
        // drops from 30 000 to 18 000.
        assertTrue(PartnersScreenModel(api).acceptPayment(OperationCounterpartyDto("c-1", org, "Магазин Достык", "CUSTOMER", createdAt = 1), "12 000", "картой"))
        assertEquals(18_000, order().forwarderSettlement().outstandingAmountTenge)
        // Collecting the full 30 000 on delivery now exceeds the 18 000 left, so it fails.
        assertTrue(collectDeliveryPayment(api, order(), 30_000, "", api.newIdempotencyKey("pay")).isFailure)
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun anotherOrdersShipDoesNotReuseTheKeyOfAWriteLeftOpen() = runComposeUiTest {
        // One state holder carries the ship key. It is used for o-1's ship and then handed to the
        // form for o-2.
        val key = mutableStateOf(api.newIdempotencyKey("ship"))
        val second = runBlocking {
            val org = order().organizationId
            stub.backend.locked {
                val table = stub.backend.store(org).table<JsonObject>("movementDocuments")
                // o-2 copies o-1 with only its id and number replaced. Map plus keeps every other
                // field.
                table["o-2"] = JsonObject(table.getValue("o-1") + mapOf("id" to JsonPrimitive("o-2"), "number" to JsonPrimitive("З-2")))
            }
            // The first order's ship was posted but its answer was lost, so the form still holds its key.
            shipDelivery(api, loadDeliveryDocuments(api).getOrThrow().first { it.id == "o-1" }, key.value).getOrThrow()
            loadDeliveryDocuments(api).getOrThrow().first { it.id == "o-2" }
        }
        setContent {
            // The form is shown for o-2 (second) while key still holds the value already used to
            // ship o-1.
            ForwarderDeliveryWorkspaceDocumentActions(
                true, mutableStateListOf(), mutableStateListOf(), mutableStateOf(null), api, mutableStateOf(""), mutableStateOf(""), mutableStateOf(null),
                mutableStateOf(""), mutableStateOf(""), key, mutableStateOf(""), mutableStateOf(""), mutableStateOf(emptyMap()), mutableStateOf(""), second,
            )
        }
        onNodeWithText("Отгрузить").performClick()
        // The wait ends when the form clears key after the ship click, which is the sign that the
        // click's work has finished.
        waitUntil(timeoutMillis = 20_000) { key.value.isEmpty() }
        // o-2 must be in transit, so its ship really took effect instead of being matched to o-1's
        // earlier write.
        assertTrue(MobileDeliveryFilter.InTransit.matches(runBlocking { loadDeliveryDocuments(api).getOrThrow().first { it.id == "o-2" } }))
    }

    @Test
    fun aWriteTheBackendDidNotConfirmStaysForARetry() = runBlocking<Unit> {
        val unreachable = OptioOperationsApi(normalizedBaseUrl = "http://127.0.0.1:9")
        // The ship fails and leaves exactly one pending write behind.
        assertTrue(shipDelivery(unreachable, order(), unreachable.newIdempotencyKey("ship")).isFailure)
        val pending = unreachable.pendingDeliveryWrites().getOrThrow().single()
        // A retry while still unreachable fails. The write stays in the store, still aimed at o-1.
        assertTrue(unreachable.retryDeliveryWrite(pending).isFailure)
        assertEquals(listOf("o-1"), unreachable.pendingDeliveryWrites().getOrThrow().map { it.target })
    }
}
