/*
 * Drives the signed-in profile area's helpers and state holders, with no UI, against an in-process
 * backend stub. Before each test a stub starts, the program is pointed at it and signInDesktop
 * signs in the +77010000001 owner account, whose module is distribution. Each test then runs one
 * job and checks both the holder's state and what the stub stored. Some tests sign out and sign in
 * as another user; the after-step's signOutDesktop closes whichever session is current before the
 * stub stops.
 */
package kz.torvelia.core.main_utils

import androidx.compose.runtime.mutableStateOf
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import io.ktor.client.call.body
import kz.torvelia.auth.api.BusinessModule
import kz.torvelia.auth.api.OptioAuthApi
import kz.torvelia.core.getHttpClient
import kz.torvelia.core.i18n.BackendApiException
import kz.torvelia.core.i18n.OptioLanguage
import kz.torvelia.core.i18n.OptioStringKey
import kz.torvelia.core.i18n.OptioStrings
import kz.torvelia.core.i18n.localizeBackendError
import kz.torvelia.core.main_utils.employees.EmployeeFormState
import kz.torvelia.core.main_utils.partners.formatPhoneNumber
import kz.torvelia.core.main_utils.sync.LoadDemoDataAndRefreshBootstrapAction
import kz.torvelia.core.operations.OperationDemoDataHealthDto
import kz.torvelia.core.operations.OperationUpdateMyProfileRequest
import kz.torvelia.core.operations.OperationsBootstrapCache
import kz.torvelia.core.operations.OptioAccountAppearanceSource
import kz.torvelia.core.operations.OptioCoreSessionStore
import kz.torvelia.core.operations.OptioOperationsApi
import kz.torvelia.core.realtime.RealtimeConnectionManager
import kz.torvelia.core.realtime.RealtimeConnectionState
import kz.torvelia.core.realtime.RealtimeEvent
import kz.torvelia.core.theme.AppearanceSyncStatus
import kz.torvelia.core.theme.BrandThemeId
import kz.torvelia.core.theme.DeviceAppearance
import kz.torvelia.core.theme.DeviceAppearanceController
import kz.torvelia.core.theme.OptioThemeMode
import kz.torvelia.stub.RunningStub
import kz.torvelia.stub.startBackendStub

/** The profile, appearance, language, notification, sign-in history, sync and live refresh jobs against the stand-in. */
class ProfileAreaTest {
    private lateinit var stub: RunningStub

    @BeforeTest
    fun signIn() = runBlocking<Unit> {
        stub = startBackendStub(port = 0)
        System.setProperty("optio.desktop.qa", "true")
        System.setProperty("optio.desktop.qa.endpoint", stub.baseUrl)
        signInDesktop("+77010000001", "owner123").getOrThrow()
    }

    @AfterTest
    fun signOut() = runBlocking {
        signOutDesktop()
        stub.stop()
    }

    @Test
    fun darkGoldAppearanceIsSyncedToTheAccountAndKeptAfterARestart() = runBlocking {
        // Stands for the device's preference storage. It outlives each controller built over it,
        // which is how a restart of the program is reproduced.
        val stored = HashMap<String, String>()
        fun device() = DeviceAppearanceController("u-dist-owner", { stored[it] }, { OptioThemeMode.SYSTEM }, "org-dist") { key, value -> stored[key] = value }
        val session = OptioCoreSessionStore.snapshot.value!!
        val source = OptioAccountAppearanceSource(OptioOperationsApi().forSession(session), session)
        val first = device()
        // synchronize keeps running, so it is launched in a child coroutine; enable and publish
        // then act while it runs.
        val running = launch { first.accountSync.synchronize(source) }
        first.accountSync.enable()
        // Published against base revision 0; the wait below expects revision 1 and READY once the
        // account copy is saved.
        first.accountSync.publish(DeviceAppearance(BrandThemeId("gold"), OptioThemeMode.DARK), baseRevision = 0)
        withTimeout(10_000) { first.accountSync.state.first { it.account?.revision == 1L && it.status == AppearanceSyncStatus.READY } }
        // Cancelled so runBlocking, which waits for its children, can return.
        running.cancel()

        // A fresh controller reads the saved appearance from the shared map alone.
        assertEquals(DeviceAppearance(BrandThemeId("gold"), OptioThemeMode.DARK), device().snapshot.value)
        assertEquals("gold", source.read()?.brandThemeId)
    }

    @Test
    fun chosenLanguagesReachTheProfileAndAnUnknownOneIsRefused() = runBlocking {
        val api = OptioOperationsApi()
        // Launched for the same reason as the appearance sync, and cancelled after the waits so
        // runBlocking can return.
        val running = launch { ProfileLanguageSync.run(api) }
        ProfileLanguageSync.choose("KK")
        withTimeout(10_000) { ProfileLanguageSync.profile.first { it?.preferredLanguage == "KK" } }
        ProfileLanguageSync.choose("TR")
        withTimeout(10_000) { ProfileLanguageSync.profile.first { it?.preferredLanguage == "TR" } }
        running.cancel()
        // Choosing a language also switched the program's own strings, not only the profile field.
        assertEquals(OptioLanguage.Tr, OptioStrings.currentLanguage)
        assertEquals("TR", api.getMyProfile().getOrThrow().preferredLanguage)

        // An unknown language code is refused with status 400.
        val refused = api.updateMyProfile(OperationUpdateMyProfileRequest(preferredLanguage = "XX")).exceptionOrNull()
        assertEquals(400, assertIs<BackendApiException>(refused).details.statusCode)
        // Resets the language this test changed on the shared OptioStrings.
        OptioStrings.setLanguage("RU") {}
    }

    @Test
    fun birthDateAndAvatarAreSavedAndAFutureBirthDateIsRefused() = runBlocking {
        val api = OptioOperationsApi()
        // 29 February 1988 is a real leap-day date. The id "optio_avatar_3" reads back as index 2.
        val saved = api.updateMyProfile(OperationUpdateMyProfileRequest(birthDate = "29.02.1988", avatarId = "optio_avatar_3")).getOrThrow()
        assertEquals("29.02.1988", saved.birthDate)
        assertEquals(2, saved.avatarId.toProfileAvatarIndex())

        // A future birth date is refused with 400, and the earlier saved date stays.
        val future = api.updateMyProfile(OperationUpdateMyProfileRequest(birthDate = "01.01.2999")).exceptionOrNull()
        assertEquals(400, assertIs<BackendApiException>(future).details.statusCode)
        assertEquals("29.02.1988", api.getMyProfile().getOrThrow().birthDate)
    }

    @Test
    fun anEmployeeCreatedWithAnEmailHasItInTheirOwnProfile() = runBlocking {
        val api = OptioOperationsApi()
        EmployeeFormState(null).apply {
            fullName.value = "Дина Серикова"; phone.value = formatPhoneNumber("77015550001"); password.value = "secret1"
            email.value = "dina@example.kz"; role.value = "Директор"; branchId.value = "br-dist-almaty"
        }.submit(api, api.listBranches().getOrThrow())!!.getOrThrow()
        signOutDesktop()
        // Signing in as the new employee shows that the phone and password were stored too.
        signInDesktop("+77015550001", "secret1").getOrThrow()
        // What the profile's "Эл. почта" row reads.
        assertEquals("dina@example.kz", OptioOperationsApi().getMyProfile().getOrThrow().email)
    }

    @Test
    fun calendarKeepsTheDayInsideTheMonthAndRejectsImpossibleDates() {
        // 31 January plus one month is clamped to 29 February, because 2000 is a leap year.
        assertEquals(ProfileCalendarDate(29, 2, 2000), shiftMonth(ProfileCalendarDate(31, 1, 2000), 1))
        // Going back from January crosses into December of the previous year.
        assertEquals(ProfileCalendarDate(15, 12, 1999), shiftMonth(ProfileCalendarDate(15, 1, 2000), -1))
        // 31 February doesn't exist, so parsing returns null rather than rolling over into March.
        assertNull(parseProfileCalendarDate("31.02.2000"))
        assertEquals(ProfileCalendarDate(5, 3, 1990), parseProfileCalendarDate("05.03.1990"))
    }

    @Test
    fun demoDataFillsTheModulesOnceAndASecondLoadIsRefused() = runBlocking {
        val api = OptioOperationsApi()
        val loading = mutableStateOf(false)
        val status = mutableStateOf("")
        val health = mutableStateOf<OperationDemoDataHealthDto?>(null)
        // Read before loading; the assert below requires 0, so the organization starts with no
        // products.
        val productsBefore = OperationsBootstrapCache.state.value.products.size

        // The action gets this scope and the state holders, and its completion is read back from
        // those holders.
        LoadDemoDataAndRefreshBootstrapAction(this, api, loading, status, health)()
        // Both conditions are checked: loading may not be true yet when polling starts, so health
        // must also be set.
        withTimeout(15_000) { while (loading.value || health.value == null) delay(50) }
        assertEquals(0, productsBefore)
        assertEquals(10, OperationsBootstrapCache.state.value.products.size)
        assertEquals(10, health.value!!.totals.first { it.key == "products" }.count)

        LoadDemoDataAndRefreshBootstrapAction(this, api, loading, status, health)()
        // On the second run only loading is awaited, because health is already set from the first
        // run.
        withTimeout(15_000) { while (loading.value) delay(50) }
        // The status shows the localized 409 refusal, and the stub still holds exactly 10
        // products.
        assertEquals(localizeBackendError(code = "DEMO_DATA_EXISTS", statusCode = 409), status.value)
        assertEquals(10, api.listProducts().getOrThrow().size)
    }

    @Test
    fun demoOrdersAreNotifiedAndAllOfThemAreMarkedRead() = runBlocking {
        OptioOperationsApi().seedDemoData().getOrThrow()
        val center = UserNotificationState(OptioCoreSessionStore.token.value, OperationsBootstrapCache.currentGeneration())
        center.refresh(before = null)
        // 3 unread notifications after seeding, which the test takes to be the demo orders.
        assertEquals(3, center.data!!.unreadCount)

        // Reading through the watermark leaves no unread item.
        center.read(through = center.data!!.watermark)
        assertEquals(0, center.data!!.unreadCount)
        assertTrue(center.data!!.items.all { it.read })
    }

    @Test
    fun thisSignInIsInTheHistory() = runBlocking {
        val history = OptioAuthApi().loginHistory().getOrThrow()
        // maxBy on createdAt picks the latest entry, which is the before-step's sign-in.
        val last = history.maxBy { it.createdAt }
        assertTrue(last.success)
        assertEquals(BusinessModule.DISTRIBUTION, last.module)
    }

    @Test
    fun aDirectorsRoleBadgeNamesTheRoleInEveryLanguage() = runBlocking {
        signOutDesktop()
        val director = signInDesktop("+77030000001", "factory123").getOrThrow()
        // One role in all four languages, in the order of OptioLanguage.entries, which puts Kazakh
        // first.
        assertEquals(listOf("Басшы", "Руководитель", "Manager", "Yönetici"), OptioLanguage.entries.map { localizedProfileRole(director.accessRole, it) })
    }

    @Test
    fun aFieldRoleIsTurnedAwayFromTheDesktopWithItsOwnMessage() = runBlocking {
        signOutDesktop()
        // The refusal message is the program's own string, not a backend text, and no session is
        // left stored.
        val refused = signInDesktop("+77010000002", "rep12345").exceptionOrNull()
        assertEquals(OptioStrings.t(OptioStringKey.AppDesktopRoleBlockedMessage), refused?.message)
        assertNull(OptioCoreSessionStore.snapshot.value)
    }

    @Test
    fun aProductAddedInAnotherSessionReachesTheRealtimeListener() = runBlocking {
        val events = Channel<RealtimeEvent>(Channel.UNLIMITED)
        // A separate scope on Dispatchers.Default keeps the manager's work off runBlocking's
        // thread, and it is cancelled at the end.
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
        val manager = RealtimeConnectionManager(scope = scope, platform = "desktop", onEvent = { events.send(it) })
        manager.start()
        // Waits for CONNECTED before causing the event, so the event can't arrive before the
        // listener is ready.
        withTimeout(10_000) { manager.state.first { it == RealtimeConnectionState.CONNECTED } }

        val client = getHttpClient()
        // A second session is opened by raw HTTP, so the product comes from a session other than
        // the listener's.
        val other = client.post("${stub.baseUrl}/api/auth/login") {
            contentType(ContentType.Application.Json)
            setBody(buildJsonObject { put("phone", "+77010000001"); put("password", "owner123"); put("platform", "desktop") })
        }.body<JsonObject>()["token"]!!.jsonPrimitive.content
        client.post("${stub.baseUrl}/api/products") {
            bearerAuth(other)
            contentType(ContentType.Application.Json)
            setBody(buildJsonObject { put("name", "Айран 1 л"); put("sku", "AYR-1") })
        }

        // The first event received must be the product one, within 10 s.
        assertEquals("PRODUCT", withTimeout(10_000) { events.receive() }.type)
        manager.stop()
        scope.cancel()
    }
}
