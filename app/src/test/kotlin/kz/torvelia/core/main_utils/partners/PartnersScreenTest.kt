/*
 * Checks PartnersScreenModel and the PartnersScreen composable against a backend stub that each
 * test starts on a free port. Before every test an owner signs in, the geocoding endpoint system
 * property is pointed at the stub, and a new model is built over an OptioOperationsApi bound to
 * the stub's URL. After every test the process-wide session store is cleared and the stub is
 * stopped. Tests drive the model through save, load, acceptPayment and its search and filter
 * properties, then read partners, activity and message. Some tests cross-check with a second API
 * client or write rows straight into the stub's store.
 */
package kz.torvelia.core.main_utils.partners

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import java.net.ServerSocket
import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.TimeZone
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kz.torvelia.auth.api.OptioAuthApi
import kz.torvelia.core.GeoCoordinateCache
import kz.torvelia.core.GeoCoordinates
import kz.torvelia.core.operations.OperationUpsertCounterpartyRequest
import kz.torvelia.core.operations.OptioCoreSessionStore
import kz.torvelia.core.operations.OptioOperationsApi
import kz.torvelia.stub.RunningStub
import kz.torvelia.stub.startBackendStub

class PartnersScreenTest {
    private lateinit var stub: RunningStub
    /**
     * Rebuilt before every test, so search, filter and geo values set by one test never carry over
     * to the next.
     */
    private lateinit var model: PartnersScreenModel

    @BeforeTest
    fun signInAsOwner() = runBlocking<Unit> {
        // Port 0 lets the operating system pick a free port; stub.baseUrl carries the one chosen,
        // so every URL below is built from it.
        stub = startBackendStub(port = 0)
        // Set before any save, because the geocoding test expects the coordinates of a known
        // address to come from the stub's /geocode/search route. That test later repoints this
        // property itself.
        System.setProperty("optio.geocoding.endpoint", "${stub.baseUrl}/geocode/search")
        val owner = OptioAuthApi(stub.baseUrl).login("+77010000001", "owner123").getOrThrow()
        // OptioCoreSessionStore is shared by the whole process, so it is filled here and cleared
        // in stop(), which @AfterTest runs even when a test fails.
        OptioCoreSessionStore.setSession(owner.token, owner.userId, owner.organizationId)
        model = PartnersScreenModel(OptioOperationsApi(normalizedBaseUrl = stub.baseUrl))
    }

    @AfterTest
    fun stop() {
        OptioCoreSessionStore.clear()
        stub.stop()
    }

    /**
     * Address defaults to empty, so only the geocoding test supplies one.
     */
    private fun customer(name: String, bin: String, address: String = "") =
        OperationUpsertCounterpartyRequest(name = name, role = "CUSTOMER", binOrIin = bin, address = address)

    @Test
    fun customersAndSupplierAreSearchedFilteredAndTheCreditLimitEdited() = runBlocking<Unit> {
        assertTrue(model.save(customer("Магазин Достык", "111111111111")))
        assertTrue(model.save(customer("Магазин Абай", "222222222222")))
        assertTrue(model.save(OperationUpsertCounterpartyRequest(name = "ТОО Молоко", role = "SUPPLIER", binOrIin = "333333333333")))
        // Lower-case "абай" still finds "Магазин Абай", so the search ignores letter case; neither
        // of the other two names contains it.
        model.search = "абай"
        assertEquals(listOf("Магазин Абай"), model.visible().map { it.name })
        // The search is emptied first so that the Suppliers filter alone decides what visible()
        // returns.
        model.search = ""
        model.roleFilter = PartnerRoleFilter.Suppliers
        assertEquals(listOf("ТОО Молоко"), model.visible().map { it.name })

        val abai = model.partners.first { it.name == "Магазин Абай" }
        // Resending the existing id with the same fields and a new creditLimitTenge is an update;
        // the size check below proves that no fourth partner was created.
        assertTrue(model.save(OperationUpsertCounterpartyRequest(id = abai.id, name = abai.name, role = abai.role, binOrIin = abai.binOrIin, creditLimitTenge = 500_000)))
        assertEquals(500_000, model.partners.first { it.id == abai.id }.creditLimitTenge)
        assertEquals(3, model.partners.size)
    }

    @Test
    fun aClientPaymentLowersTheCustomersDebt() = runBlocking<Unit> {
        model.save(customer("Магазин Достык", "111111111111"))
        val shop = model.partners.single()
        // The document is written directly into the stub's store, inside locked, as an accepted
        // SALE of 30 000 tenge to the shop.
        stub.backend.locked {
            stub.backend.store(shop.organizationId).table<JsonObject>("movementDocuments")["o-1"] = buildJsonObject {
                put("id", "o-1"); put("type", "SALE"); put("status", "ACCEPTED"); put("counterpartyId", shop.id)
                put("documentDate", "2026-01-10"); put("amountTenge", 30_000)
            }
        }
        // load() is needed for model.activity to see the document written behind the model's back.
        model.load()
        assertEquals(30_000, model.activity[shop.id]?.outstandingDebtTenge)
        // The stand-in's process runs in a zone whose date is not the branch's (Asia/Almaty) now.
        val almaty = ZonedDateTime.now(ZoneId.of("Asia/Almaty"))
        val zone = TimeZone.getDefault()
        // Etc/GMT+12 is UTC−12 and Pacific/Kiritimati is UTC+14. At 10:00 in Almaty the first is
        // still on the previous day, and after 17:00 in Almaty the second is already past
        // midnight, so the JVM's default-zone date never equals Almaty's.
        TimeZone.setDefault(TimeZone.getTimeZone(if (almaty.hour < 17) "Etc/GMT+12" else "Pacific/Kiritimati"))
        try {
            assertTrue(model.acceptPayment(shop, "12 000", "наличными"))
        } finally {
            // Restored in finally so that a failing acceptPayment can't leave the changed zone
            // behind for later tests.
            TimeZone.setDefault(zone)
        }
        // The stored paymentDate must be Almaty's date even though the default zone was on another
        // day; a separate client reads it back from the stub.
        assertEquals(almaty.toLocalDate().toString(), OptioOperationsApi(normalizedBaseUrl = stub.baseUrl).listClientPayments().getOrThrow().single().paymentDate)
        // The debt drops from 30 000 by the 12 000 paid, leaving 18 000.
        assertEquals(18_000, model.activity[shop.id]?.outstandingDebtTenge)
        assertEquals(12_000, model.activity[shop.id]?.totalPaidTenge)
    }

    @Test
    fun aTradePointAddressIsGeocodedOntoTheMap() = runBlocking<Unit> {
        assertTrue(model.save(customer("Точка на Абая", "444444444444", "Алматы, проспект Абая 10")))
        assertTrue(model.save(customer("Точка в селе", "555555555555", "Село Неизвестное, 1")))
        model.geoFilter = PartnerMapGeoFilter.WithCoordinates
        val located = model.visible().single()
        assertEquals("Точка на Абая", located.name)
        assertEquals(43.2406, located.latitude)
        model.geoFilter = PartnerMapGeoFilter.WithoutCoordinates
        assertNull(model.visible().single().latitude)
        // A geocoder that can't be reached leaves the point without coordinates too.
        System.setProperty("optio.geocoding.endpoint", "http://localhost:${ServerSocket(0).use { it.localPort }}/search")
        // The save still succeeds; only the coordinates are missing.
        assertTrue(model.save(customer("Точка без сети", "777777777777", "Алматы, Абая 1")))
        assertNull(model.partners.single { it.name == "Точка без сети" }.latitude)
    }

    @Test
    fun myLocationTakesTheRecentFixAsLastKnown() = runBlocking<Unit> {
        GeoCoordinateCache.save(GeoCoordinates(43.2389, 76.8897))
        var state: PartnerLocationUxState? = null
        var coordinates = ""
        // The callbacks receive the location state, an unused second value and the coordinates
        // text, which is formatted as "latitude, longitude".
        requestPartnerLocation({ state = it }, {}, { coordinates = it })
        assertEquals(PartnerLocationUxState.LastKnown, state)
        assertEquals("43.2389, 76.8897", coordinates)
    }

    @Test
    fun emptyNameTakenBinAndMissingAmountAreRefused() = runBlocking<Unit> {
        assertFalse(model.save(customer("  ", "")))
        assertNotNull(model.message)
        assertTrue(model.save(customer("Магазин", "666666666666")))
        // A second partner with an already used BIN is refused, and the list stays at one.
        assertFalse(model.save(customer("Другой магазин", "666666666666")))
        assertEquals(1, model.partners.size)
        val shop = model.partners.single()
        // An empty amount and a zero amount are both refused.
        assertFalse(model.acceptPayment(shop, "", ""))
        assertFalse(model.acceptPayment(shop, "0", ""))
        // activity may have no entry for the shop when no payment was taken, so a missing entry is
        // read as 0 payments.
        assertEquals(0, model.activity[shop.id]?.paymentCount ?: 0)
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun editingACounterpartyKeepsItsEmail() = runComposeUiTest {
        runBlocking { assertTrue(model.save(customer("Магазин Достык", "111111111111").copy(email = "dostyk@mail.kz"))) }
        setContent { PartnersScreen(model = model) }
        waitUntil(timeoutMillis = 20_000) { onAllNodesWithText("Магазин Достык").fetchSemanticsNodes().isNotEmpty() }
        // Opening, editing and saving without touching any field must still carry the email
        // through the edit form.
        onNodeWithText("Магазин Достык").performClick()
        onNodeWithText("Изменить").performClick()
        onNodeWithText("Сохранить").performClick()
        // The form counts as closed once no "Сохранить" node remains.
        waitUntil(timeoutMillis = 20_000) { onAllNodesWithText("Сохранить").fetchSemanticsNodes().isEmpty() }
        // Reloading from the stub shows what the server stored rather than what the model kept in
        // memory.
        runBlocking { model.load() }
        assertEquals("dostyk@mail.kz", model.partners.single().email)
    }

    @Test
    fun aPaymentTypedWithTiynIsTakenAtItsAmount() = runBlocking<Unit> {
        model.save(customer("Магазин Достык", "111111111111"))
        // "1 500,00" has a grouping space and a comma before the tiyn; it is taken as 1 500 tenge.
        assertTrue(model.acceptPayment(model.partners.single(), "1 500,00", ""))
        assertEquals(1_500, OptioOperationsApi(normalizedBaseUrl = stub.baseUrl).listClientPayments().getOrThrow().single().amountTenge)
    }
}
