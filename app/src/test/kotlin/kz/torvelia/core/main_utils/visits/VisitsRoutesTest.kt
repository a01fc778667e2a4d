/*
 * Runs the field visit flow against a backend stub started in-process. Setup signs the owner in,
 * creates two customer counterparties and plans one visit for each, so every test starts from a
 * two-stop route day. Tests move visits through start, finish and skip with the operations API and
 * check the stub's refusals by error code. They also read the supervisor plan-fact totals and
 * check that a step that cannot reach the server lands in the shared OfflineSyncQueue. The session
 * lives in the global OptioCoreSessionStore, so teardown clears it before stopping the stub.
 */
package kz.torvelia.core.main_utils.visits

import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import java.io.File
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNotNull
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kz.torvelia.auth.api.OptioAuthApi
import kz.torvelia.core.GeoCoordinates
import kz.torvelia.core.i18n.BackendApiException
import kz.torvelia.core.i18n.OptioStrings
import kz.torvelia.core.operations.OfflineSyncPayloadType
import kz.torvelia.core.operations.OfflineSyncQueue
import kz.torvelia.core.operations.OperationCounterpartyDto
import kz.torvelia.core.operations.OperationRouteDayDto
import kz.torvelia.core.operations.OperationUpsertCounterpartyRequest
import kz.torvelia.core.operations.OperationVisitMerchandisingItemDto
import kz.torvelia.core.operations.OperationVisitTransitionRequest
import kz.torvelia.core.operations.OperationVisitTransitionResponse
import kz.torvelia.core.operations.OperationsBootstrapCache
import kz.torvelia.core.operations.OptioCoreSessionStore
import kz.torvelia.core.operations.OptioOperationsApi
import kz.torvelia.stub.RunningStub
import kz.torvelia.stub.startBackendStub

class VisitsRoutesTest {
    private lateinit var stub: RunningStub
    private lateinit var api: OptioOperationsApi
    private lateinit var userId: String
    private lateinit var shops: List<OperationCounterpartyDto>

    @BeforeTest
    fun signInAndPlanTwoVisits() = runBlocking<Unit> {
        // Port 0 lets the stub take any free port. stub.baseUrl carries the port it chose, so
        // every client below is built from that URL.
        stub = startBackendStub(port = 0)
        // user.home is set to an absolute path under target for any code that reads that property
        // during the test.
        System.setProperty("user.home", File("target/test-home").absolutePath)
        val owner = OptioAuthApi(stub.baseUrl).login("+77010000001", "owner123").getOrThrow()
        OptioCoreSessionStore.setSession(owner.token, owner.userId, owner.organizationId)
        userId = owner.userId
        api = OptioOperationsApi(normalizedBaseUrl = stub.baseUrl)
        // Both shops are saved online with the CUSTOMER role, and getOrThrow stops setup at the
        // first refused save.
        shops = listOf("Магазин Достык", "Магазин Абай").map { api.saveCounterpartyOnline(OperationUpsertCounterpartyRequest(name = it, role = "CUSTOMER")).getOrThrow() }
        // Visits are planned in list order with sequence index + 1, giving 1 for Магазин Достык
        // and 2 for Магазин Абай. This is the order the first test expects in day.stops.
        shops.forEachIndexed { index, shop -> planVisit(api, userId, shop, "", index + 1).getOrThrow() }
    }

    @AfterTest
    fun stop() {
        OptioCoreSessionStore.clear()
        stub.stop()
    }

    /**
     * Takes the visit id from the given day snapshot, so an old snapshot still names the right
     * visit. Each call gets a new idempotency key from newIdempotencyKey(action), and the Result
     * is returned without throwing, so tests can inspect refusals.
     */
    private fun step(day: OperationRouteDayDto, index: Int, action: String, reason: String = "") =
        runBlocking { api.transitionVisit(day.stops[index].visitId, action, OperationVisitTransitionRequest(operationId = api.newIdempotencyKey(action), reason = reason)) }

    @Test
    fun aRouteDayVisitIsCompletedWithChecklistAndPhotoAndCountsInPlanFact() = runBlocking<Unit> {
        val day = api.getFieldRouteDay().getOrThrow()
        assertEquals(listOf("Магазин Достык", "Магазин Абай"), day.stops.map { it.customerName })
        step(day, 0, "start").getOrThrow()
        // The day is read again after start because the original snapshot came before it, and the
        // checklist save needs the started stop's visit record.
        val started = api.getFieldRouteDay().getOrThrow().stops[0]
        saveVisitChecklist(api, started.visit!!, listOf(OperationVisitMerchandisingItemDto("Полка", priceTagPresent = true, productAvailable = true))).getOrThrow()
        val photo = File.createTempFile("shelf", ".jpg").apply { writeBytes(byteArrayOf(-1, -40, -1, -32, 1, 2, 3)) }
        uploadShelfPhoto(api, started.visitId, photo.path).getOrThrow()
        // Checked on a fresh read, after both the checklist and the photo have been stored.
        assertTrue(api.getFieldRouteDay().getOrThrow().stops[0].routeDayRequirementsSatisfied())
        assertEquals("COMPLETED", step(day, 0, "finish").getOrThrow().resultingState)
        // Skipping the second stop with the reason "Закрыто" gives SKIPPED.
        assertEquals("SKIPPED", step(day, 1, "skip", "Закрыто").getOrThrow().resultingState)

        // forceRefresh makes the plan-fact include the transitions just made.
        val planFact = api.getSupervisorRoutePlanFact(forceRefresh = true).getOrThrow()
        assertEquals(2, planFact.summary.plannedVisits)
        assertEquals(1, planFact.summary.completedVisits)
        assertEquals(1, planFact.summary.skippedVisits)
        // The single route row reads COMPLETED even though one of its two stops was skipped.
        assertEquals("COMPLETED", planFact.rows.single().routeStatus)
    }

    @Test
    fun finishNeedsPhotoAndChecklistAndSkipNeedsAReason() = runBlocking<Unit> {
        val day = api.getFieldRouteDay().getOrThrow()
        // Finishing a stop that was never started is refused with CONFLICT.
        assertEquals("CONFLICT", assertIs<BackendApiException>(step(day, 0, "finish").exceptionOrNull()).details.code)
        step(day, 0, "start").getOrThrow()
        // While stop 0 is in progress, starting stop 1 is also a CONFLICT.
        assertEquals("CONFLICT", assertIs<BackendApiException>(step(day, 1, "start").exceptionOrNull()).details.code)
        // Finishing before any photo exists gives REQUIRED_PHOTO_MISSING.
        assertEquals("REQUIRED_PHOTO_MISSING", assertIs<BackendApiException>(step(day, 0, "finish").exceptionOrNull()).details.code)
        uploadShelfPhoto(api, day.stops[0].visitId, File.createTempFile("shelf", ".png").apply { writeBytes(byteArrayOf(1)) }.path).getOrThrow()
        // This test saves no checklist. With the photo now stored, finish is refused with
        // BAD_REQUEST.
        assertEquals("BAD_REQUEST", assertIs<BackendApiException>(step(day, 0, "finish").exceptionOrNull()).details.code)
        // A skip with the default empty reason is refused with BAD_REQUEST.
        assertEquals("BAD_REQUEST", assertIs<BackendApiException>(step(day, 1, "skip").exceptionOrNull()).details.code)
        // A photo path that does not exist gives a failed Result rather than an exception.
        assertTrue(uploadShelfPhoto(api, day.stops[0].visitId, "/no/such/photo.jpg").isFailure)
    }

    @Test
    fun everyMapFilterHasItsOwnTitle() {
        // Compares the number of entries with the number of distinct translated titles. Any two
        // filters with the same text make the second count smaller.
        assertEquals(VisitMapFilter.entries.size, VisitMapFilter.entries.map { OptioStrings.t(it.titleKey) }.distinct().size)
    }

    @Test
    fun aStepTheNetworkDidNotDeliverGoesToTheOfflineQueue() = runBlocking<Unit> {
        val day = api.getFieldRouteDay().getOrThrow()
        // A client whose requests the test expects to fail, so transitionRouteDayVisit cannot
        // deliver the start step.
        val offline = OptioOperationsApi(normalizedBaseUrl = "http://127.0.0.1:9")
        val message = mutableStateOf<String?>(null)
        val error = mutableStateOf<String?>(null)
        // The function gets a Default-dispatcher scope and fresh state holders for all its
        // arguments. The assertions read only message and the queue, for stop 0 and the action
        // "start".
        CoroutineScope(Dispatchers.Default).run {
            transitionRouteDayVisit(
                this, offline, mutableStateOf(GeoCoordinates(43.24, 76.94)), mutableStateMapOf(), error, mutableStateOf<OperationVisitTransitionResponse?>(null),
                mutableStateOf(emptyList()), message, mutableStateOf(null), mutableStateOf(null), "", mutableStateOf(OperationsBootstrapCache.state.value),
                mutableStateOf(null), mutableStateOf(emptyList()), mutableStateOf(null), mutableStateOf(""), mutableStateOf(VisitMapFilter.All),
                mutableStateOf(VisitRouteOrder.Planned), day.stops[0], "start",
            )
        }
        // Polls up to 100 times, 50 ms apart, which is about 5 seconds. Once message is set, the
        // remaining rounds pass without sleeping.
        repeat(100) { if (message.value == null) Thread.sleep(50) }
        assertNotNull(message.value)
        // The queue is global, so the first VISIT item is picked out by type. Its payload must
        // carry status STARTED and this stop's visit id.
        val queued = OfflineSyncQueue.state.value.items.first { it.type == OfflineSyncPayloadType.VISIT }
        assertEquals("STARTED", queued.visitPayload?.status)
        assertEquals(day.stops[0].visitId, queued.visitPayload?.id)
    }
}
