/*
 * Sign-in through the program's OptioAuthApi against the backend stand-in started in-process on a
 * free loopback port: the bootstrap the session then reads, an admin read, and the rules the
 * sign-in rests on (wrong password, a branch balance that can't pay the day, too many attempts).
 */
package kz.torvelia.auth.api

import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlinx.coroutines.runBlocking
import kz.torvelia.core.i18n.BackendApiException
import kz.torvelia.core.i18n.localizeBackendError
import kz.torvelia.core.operations.OptioCoreSessionStore
import kz.torvelia.core.operations.OptioOperationsApi
import kz.torvelia.stub.RunningStub
import kz.torvelia.stub.startBackendStub

class OptioAuthApiStandInTest {
    /**
     * A new stub is started before each test and stopped after it. Port 0 lets the system pick a
     * free port.
     */
    private lateinit var stub: RunningStub
    /**
     * The same token is given to the stub and to the admin-side OptioAuthApi calls, so those calls
     * pass the stub's admin check.
     */
    private val adminToken = "test-admin-token"

    @BeforeTest
    fun start() {
        stub = startBackendStub(port = 0, adminToken = adminToken)
        // Calls made through OptioAuthApi() or OptioOperationsApi() with no arguments reach the
        // stub through these two properties.
        System.setProperty("optio.desktop.qa", "true")
        System.setProperty("optio.desktop.qa.endpoint", stub.baseUrl)
    }

    @AfterTest
    fun stop() {
        // Both session stores are cleared before the stub stops, so a session set by one test does
        // not carry over into the next test's requests.
        OptioSessionStore.clear()
        OptioCoreSessionStore.clear()
        stub.stop()
    }

    /**
     * Fails the test if the result succeeded or failed with another type. Otherwise it returns the
     * exception, so its code and message can be checked.
     */
    private fun refusal(result: Result<*>): BackendApiException = assertIs<BackendApiException>(result.exceptionOrNull())

    @Test
    fun signedInUserReadsTheBootstrapOfTheirOrganization() = runBlocking {
        // The phone here has spaces, while the other tests use the compact form; sign-in succeeds
        // with either.
        val login = OptioAuthApi().login("+7 702 000 00 01", "retail123").getOrThrow()
        // getBootstrapData takes no token, so the session from the login is put into both stores
        // by hand first.
        OptioCoreSessionStore.setSession(login.token, login.userId, login.organizationId)
        OptioSessionStore.set(OptioAccessContext(login.token, login.organizationId, login.balanceTenge, login.module, login.balanceVisible))

        val bootstrap = OptioOperationsApi().getBootstrapData().getOrThrow()

        assertEquals(BusinessModule.RETAIL_OUTLET, login.module)
        assertEquals("org-retail", bootstrap.profile.organization.id)
        assertEquals("br-retail-mega", bootstrap.activeBranchId)
        // 2000 ₸ on the branch minus today's 150 ₸ access charge; the second branch holds nothing.
        assertEquals(1850L, login.balanceTenge)
        assertEquals(1850L, bootstrap.profile.balanceTenge)
        // Exactly one history entry, charged 150 ₸, shows the day was charged once for this
        // sign-in.
        assertEquals(listOf(150L), OptioAuthApi().loginHistory().getOrThrow().map { it.chargedTenge })
    }

    @Test
    fun adminReadsTheBalanceLeftAfterASignIn() = runBlocking {
        // The sign-in must come first: the asserted 2350 is the factory's branch balance after its
        // day charge.
        OptioAuthApi().login("+77030000001", "factory123").getOrThrow()

        // Built with the base URL and admin token, unlike the user-side calls, to reach the admin
        // endpoints.
        val organizations = OptioAuthApi(stub.baseUrl, adminToken).listOrganizations().getOrThrow()

        assertEquals(2350L, organizations.single { it.id == "org-factory" }.branchBillingBalanceTenge)
    }

    @Test
    fun wrongPasswordIsReportedAsInvalidCredentials() = runBlocking {
        val error = refusal(OptioAuthApi().login("+77010000001", "not-the-password"))

        assertEquals("INVALID_CREDENTIALS", error.details.code)
        // The message is the localized text for the code, not the backend's raw message.
        assertEquals(localizeBackendError(code = "INVALID_CREDENTIALS"), error.message)
    }

    @Test
    fun branchWithoutBalanceRefusesSignInUntilTheAdminTopsItUp() = runBlocking {
        val error = refusal(OptioAuthApi().login("+77020000002", "cashier123"))
        assertEquals("BRANCH_BILLING_BALANCE_INSUFFICIENT", error.details.code)

        OptioAuthApi(stub.baseUrl, adminToken).topUpBranchBalance("org-retail", "br-retail-zero", 200, "test", "INV-1").getOrThrow()

        // The 200 ₸ top-up minus the 150 ₸ day charge leaves 50 ₸ after the second sign-in.
        assertEquals(50L, OptioAuthApi().login("+77020000002", "cashier123").getOrThrow().balanceTenge)
    }

    @Test
    fun tooManyFailedAttemptsBlockEvenTheRightPassword() = runBlocking {
        // Each of the five wrong attempts has its result ignored; together they trip the limit.
        // The sixth attempt is then refused by the rate limit even with the right password.
        repeat(5) { OptioAuthApi().login("+77010000001", "wrong-$it") }

        val error = refusal(OptioAuthApi().login("+77010000001", "owner123"))

        assertEquals("TOO_MANY_REQUESTS", error.details.code)
    }
}
