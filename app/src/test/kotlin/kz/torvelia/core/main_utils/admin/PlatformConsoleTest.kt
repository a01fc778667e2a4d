/*
 * Exercises the platform console against a backend stub. It uses OptioAuthApi with the admin
 * token, Compose UI tests of the console screens, and the screens' action functions fed plain
 * mutableStateOf holders. start() switches OptioStrings to EN so that asserted texts such as
 * button labels and result messages match, and stop() switches back to RU. Most tests check their
 * effect through signInCode: it returns null when a login succeeds and the backend error code when
 * it fails. The private totp function computes the current authenticator code from the key that
 * TOTP recovery returns, so the recovery test can confirm with a valid code and with an invalid
 * one.
 */
package kz.torvelia.core.main_utils.admin

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import java.nio.ByteBuffer
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import kz.torvelia.auth.api.AdminAlertRuleUpdateRequest
import kz.torvelia.auth.api.AdminReleasePolicyUpdateRequest
import kz.torvelia.auth.api.OptioAuthApi
import kz.torvelia.auth.api.OrganizationDto
import kz.torvelia.auth.api.OrganizationStatus
import kz.torvelia.auth.api.TotpRecoveryBeginRequest
import kz.torvelia.auth.api.TotpRecoveryConfirmRequest
import kz.torvelia.core.getHttpClient
import kz.torvelia.core.i18n.BackendApiException
import kz.torvelia.core.i18n.OptioStrings
import kz.torvelia.stub.RunningStub
import kz.torvelia.stub.startBackendStub

@OptIn(ExperimentalTestApi::class)
class PlatformConsoleTest {
    private lateinit var stub: RunningStub
    private lateinit var api: OptioAuthApi

    @BeforeTest
    fun start() {
        stub = startBackendStub(port = 0)
        // Every admin call in this class goes through this one client built with the admin token.
        // Logins for signInCode use a separate client without it.
        api = OptioAuthApi(stub.baseUrl, "stub-admin-token")
        OptioStrings.setLanguage("EN") {}
    }

    @AfterTest
    fun stop() {
        stub.stop()
        OptioStrings.setLanguage("RU") {}
    }

    private suspend fun signInCode(phone: String, password: String): String? =
        (OptioAuthApi(stub.baseUrl).login(phone, password).exceptionOrNull() as BackendApiException?)?.details?.code

    /**
     * first throws NoSuchElementException when the id is not in the listing.
     */
    private suspend fun organization(id: String): OrganizationDto = api.listOrganizations().getOrThrow().first { it.id == id }

    @Test
    fun consoleOpensOnlyWithTheStandInTokenAndFindsTheDataFileCompanies() = runComposeUiTest {
        System.setProperty("optio.desktop.qa", "true")
        // Both properties are set before setContent, and the endpoint one carries the stub's URL.
        System.setProperty("optio.desktop.qa.endpoint", stub.baseUrl)
        setContent { PlatformConsoleScreen(onBack = {}) }
        // The first token is one the console must refuse, so the test waits for the rejection
        // text. It then clears the field and enters the accepted token.
        onNodeWithText("OPTIO_ADMIN_TOKEN").performTextInput("owner123")
        onNodeWithText("Open Optio Console").performClick()
        // The 20 s waits cover the screen's asynchronous backend calls, since no result is on
        // screen right after a click.
        waitUntil(timeoutMillis = 20_000) { onAllNodesWithText("Developer code was rejected", substring = true).fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText("OPTIO_ADMIN_TOKEN").performTextClearance()
        onNodeWithText("OPTIO_ADMIN_TOKEN").performTextInput("stub-admin-token")
        onNodeWithText("Open Optio Console").performClick()
        waitUntil(timeoutMillis = 20_000) { onAllNodesWithText("Search companies and users").fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText("Search companies and users").performTextInput("Дала")
        // The search result label joins the company name and its 12-digit identifier with " · ".
        waitUntil(timeoutMillis = 20_000) { onAllNodesWithText("ТОО «Дала Дистрибуция» · 210340012345").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun usersFilteredByRoleShowOnlyThatRole() = runComposeUiTest {
        // The arguments are a Modifier, the admin token, the stub URL and three no-op callbacks.
        setContent { OrganizationManagementScreen(androidx.compose.ui.Modifier, "stub-admin-token", stub.baseUrl, {}, {}, {}) }
        onAllNodesWithText("Users")[0].performClick()
        waitUntil(timeoutMillis = 20_000) { onAllNodesWithText("Кассир").fetchSemanticsNodes().isNotEmpty() }
        // Picking the role filter must hide a user of another role while a user of the chosen role
        // stays listed.
        onAllNodesWithText("Кассир")[0].performClick()
        waitUntil(timeoutMillis = 20_000) { onAllNodesWithText("Ерлан Сапаров").fetchSemanticsNodes().isEmpty() }
        assertTrue(onAllNodesWithText("Асель Жумабаева").fetchSemanticsNodes().isNotEmpty())
    }

    @Test
    fun toppedUpBranchLetsItsUserSignIn() = runBlocking<Unit> {
        // A branch with a zero balance blocks its cashier's login with this code until it is
        // topped up.
        assertEquals("BRANCH_BILLING_BALANCE_INSUFFICIENT", signInCode("+77020000002", "cashier123"))
        val retail = organization("org-retail")
        val organizations = mutableStateOf(listOf(retail))
        val message = mutableStateOf<String?>(null)
        val target = mutableStateOf<OrganizationDto?>(retail)
        val error = mutableStateOf<String?>(null)
        coroutineScope {
            // coroutineScope returns only after every coroutine the action launched in `this` has
            // finished, so the assertions below see its final state.
            topUpBranchBalanceAction(this, api, retail, "br-retail-zero", 1000, "December", "INV-1", organizations, message, target, error)
        }
        // On success the action clears target, writes a message with the thousands grouped by a
        // space and ₸, and replaces the organization in the list. There the organization's branch
        // total reads 3000 after the 1000 top-up.
        assertNull(target.value)
        assertEquals("Branch balance topped up: 1 000 ₸", message.value)
        assertEquals(3000L, organizations.value.first { it.id == "org-retail" }.branchBillingBalanceTenge)
        assertNull(signInCode("+77020000002", "cashier123"))
    }

    @Test
    fun blockedCompanyCantSignInUntilUnblocked() = runBlocking<Unit> {
        val organizations = mutableStateOf(listOf(organization("org-dist")))
        val target = mutableStateOf<OrganizationDto?>(null)
        val error = mutableStateOf<String?>(null)
        coroutineScope { changeOrganizationStatusAction(this, api, organizations.value.single(), OrganizationStatus.BLOCKED, "unpaid", organizations, target, error) }
        assertEquals(OrganizationStatus.BLOCKED, organizations.value.single().status)
        // While the company is BLOCKED, its owner's login fails with FORBIDDEN. Setting ACTIVE
        // again restores it.
        assertEquals("FORBIDDEN", signInCode("+77010000001", "owner123"))
        coroutineScope { changeOrganizationStatusAction(this, api, organizations.value.single(), OrganizationStatus.ACTIVE, "paid", organizations, target, error) }
        assertNull(signInCode("+77010000001", "owner123"))
        assertNull(error.value)
    }

    @Test
    fun dryRunKeepsTheBalanceAndTheRealChargeGoesToTheLedgerOnce() = runBlocking<Unit> {
        // single() requires org-factory to have exactly one branch with exactly one employee, or
        // it throws.
        val branch = api.getBillingDiagnostics("org-factory").getOrThrow().branches.single()
        val employee = branch.employees.single()
        // The dry run answers READY and leaves the balance at 2500.
        assertEquals("READY", api.dryRunBranchDailyAccessCharge(branch.account.branchId, employee.userId, employee.billingDate).getOrThrow().reasonCode)
        assertEquals(2500L, api.getBillingDiagnostics("org-factory").getOrThrow().branches.single().account.balanceTenge)
        val message = mutableStateOf("")
        val reloadKey = mutableIntStateOf(0)
        // The real charge moves the balance from 2500 to 2350, so one charge of 150 is written to
        // the ledger and reloadKey goes from 0 to 1.
        billingDailyCharge(api, branch, employee, mutableStateOf(false), mutableStateOf("org-factory"), message, reloadKey)
        assertTrue(message.value.startsWith("CHARGED"))
        assertEquals(1, reloadKey.intValue)
        assertEquals(2350L, api.getBillingDiagnostics("org-factory").getOrThrow().branches.single().account.balanceTenge)
        assertEquals(listOf(150L), api.listBranchBillingLedger("org-factory", 10).getOrThrow().entries.map { it.charge.amountTenge })
        // The same employee and billing date again give ALREADY_CHARGED instead of a second
        // charge.
        billingDailyCharge(api, branch, employee, mutableStateOf(false), mutableStateOf("org-factory"), message, reloadKey)
        assertTrue(message.value.startsWith("ALREADY_CHARGED"))
    }

    @Test
    fun resetPasswordSignsInWithTheNewOneAndTheAuditLogShowsIt() = runBlocking<Unit> {
        api.resetUserPassword("u-dist-owner", "newpass123", "forgot")
        // After the reset the old password fails with INVALID_CREDENTIALS and the new one signs
        // in.
        assertEquals("INVALID_CREDENTIALS", signInCode("+77010000001", "owner123"))
        assertNull(signInCode("+77010000001", "newpass123"))
        // The audit log is filtered to org-dist and the action USER_PASSWORD_RESET. The page holds
        // only the user whose password was reset.
        val page = api.getAdminAuditLog("org-dist", "USER_PASSWORD_RESET", "", "", 50, 0).getOrThrow()
        assertEquals(listOf("Ерлан Сапаров"), page.entries.map { it.entityLabel })
    }

    @Test
    fun temporaryBlockRefusesSignInAndReadOnlySessionIsListed() = runBlocking<Unit> {
        // An empty reason is refused. Each call passes a different last argument: k0 belongs to
        // the refused call and the next one uses k1.
        assertTrue(api.runUserSupportAction("u-retail-director", "BLOCK_TEMPORARILY", 60, "", "", "k0").isFailure)
        api.runUserSupportAction("u-retail-director", "BLOCK_TEMPORARILY", 60, "suspicious", "", "k1").getOrThrow()
        assertEquals("FORBIDDEN", signInCode("+77020000001", "retail123"))
        api.runUserSupportAction("u-retail-director", "UNBLOCK", 15, "checked", "", "k2").getOrThrow()
        assertNull(signInCode("+77020000001", "retail123"))
        val session = api.runUserSupportAction("u-retail-director", "START_READ_ONLY", 15, "ticket 7", "", "k3").getOrThrow().session!!
        assertTrue(session.readOnly)
        assertEquals(listOf(false, true), api.getUserSupportState("u-retail-director").getOrThrow().sessions.map { it.readOnly })
    }

    @Test
    fun revokedPhoneLinkEndsItsSessions() = runBlocking<Unit> {
        // A raw HTTP login is used because it can send platform and deviceLabel. Those bind a
        // mobile device to the account, and OptioAuthApi.login as called here takes only a phone
        // and a password. The response is ignored.
        getHttpClient().post("${stub.baseUrl}/api/auth/login") {
            contentType(ContentType.Application.Json)
            setBody("""{"phone":"+77010000002","password":"rep12345","platform":"android","deviceLabel":"Pixel 8"}""")
        }
        assertEquals("Pixel 8", api.getUserSupportState("u-dist-rep").getOrThrow().mobileDeviceLabel)
        api.revokeUserMobileDevice("u-dist-rep", "lost phone").getOrThrow()
        assertFalse(api.getUserSupportState("u-dist-rep").getOrThrow().mobileDeviceBound)
        // Once the device is revoked nothing is bound, so a second revoke fails.
        assertTrue(api.revokeUserMobileDevice("u-dist-rep", "again").isFailure)
    }

    @Test
    fun totpRecoveryNeedsTheNewCodeAndSetsTheTemporaryPassword() = runBlocking<Unit> {
        // An empty current code is refused. The call on the next line with a non-empty code
        // returns the recovery token and the new key.
        assertTrue(api.beginTotpRecovery("org-factory", "u-factory-director", TotpRecoveryBeginRequest("", "passport", "lost phone", true)).isFailure)
        val setup = api.beginTotpRecovery("org-factory", "u-factory-director", TotpRecoveryBeginRequest("123456", "passport", "lost phone", true)).getOrThrow()
        // A wrong code that differs from the current one: 111111 when the current code happens to
        // be 000000, otherwise 000000.
        val wrong = if (totp(setup.manualEntryKey) == "000000") "111111" else "000000"
        assertTrue(api.confirmTotpRecovery("org-factory", "u-factory-director", TotpRecoveryConfirmRequest(setup.recoveryToken, "temp1234", wrong, true)).isFailure)
        // The code is recomputed from the new key at call time. Only after this confirmation does
        // the temporary password sign in.
        api.confirmTotpRecovery("org-factory", "u-factory-director", TotpRecoveryConfirmRequest(setup.recoveryToken, "temp1234", totp(setup.manualEntryKey), true)).getOrThrow()
        assertNull(signInCode("+77030000001", "temp1234"))
    }

    @Test
    fun alertRuleAndReleasePolicyEditsAreKept() = runBlocking<Unit> {
        api.updateAdminAlertRule("FAILED_SIGN_INS", AdminAlertRuleUpdateRequest(true, 3, 10, 20, "IN_APP")).getOrThrow()
        assertEquals(3, api.getAdminAlertCenter().getOrThrow().rules.first { it.code == "FAILED_SIGN_INS" }.threshold)
        val policy = AdminReleasePolicyUpdateRequest("desktop", "1.2.0", 120, "1.1.0", 110, true, 50, "")
        // Raising minimumSupportedBuild to 130, above the build 120 given with version 1.2.0, is
        // refused. The request as first built is accepted.
        assertTrue(api.updateReleasePolicy(policy.copy(minimumSupportedBuild = 130)).isFailure)
        api.updateReleasePolicy(policy).getOrThrow()
        val saved = api.listReleasePolicies().getOrThrow().first { it.platform == "desktop" }
        assertEquals(listOf("1.2.0", "1.1.0"), listOf(saved.currentVersion, saved.minimumSupportedVersion))
        assertTrue(saved.forceUpdate)
    }

    @Test
    fun backendStatusCountsRequestsAndJobRetryOfAnUnknownJobIsRefused() = runBlocking<Unit> {
        assertEquals("OK", api.health().getOrThrow().status)
        val metrics = api.observability().getOrThrow()
        // At least two requests have reached the stub by now, health and this call, so only a
        // lower bound is asserted.
        assertTrue(metrics.requestCount >= 2)
        assertEquals(listOf("branch-daily-access-billing"), metrics.tasks.map { it.name })
        assertTrue(api.getAdminJobCenter().getOrThrow().jobs.isEmpty())
        // The job center is empty, so a retry of job-1 is refused.
        assertTrue(api.retrySyncJob("org-dist", "job-1").isFailure)
    }

    /** RFC 6238 code of a base32 key now (HMAC-SHA1, 30 s, 6 digits), as the owner's authenticator shows it. */
    private fun totp(base32Key: String): String {
        var buffer = 0L
        var bits = 0
        val bytes = mutableListOf<Byte>()
        // Each base32 character adds 5 bits to buffer. As soon as 8 or more bits are pending, the
        // top 8 become one byte and the rest stay pending, so 8 characters (40 bits) give 5 bytes.
        // bits never exceeds 12, so the high bits that shift out of the Long are never read.
        base32Key.forEach { char ->
            buffer = (buffer shl 5) or "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".indexOf(char).toLong()
            bits += 5
            if (bits >= 8) {
                bytes += (buffer shr (bits - 8)).toByte()
                bits -= 8
            }
        }
        val mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(bytes.toByteArray(), "HmacSHA1")) }
        // The counter is the number of 30-second steps since the epoch, written as 8 big-endian
        // bytes, which is ByteBuffer's default order.
        val hash = mac.doFinal(ByteBuffer.allocate(8).putLong(System.currentTimeMillis() / 30_000).array())
        // The low 4 bits of the last hash byte choose an offset from 0 to 15. The 20-byte SHA-1
        // hash always has 4 bytes from there, and the mask clears the sign bit.
        val offset = hash.last().toInt() and 0x0f
        val value = ByteBuffer.wrap(hash, offset, 4).int and 0x7fffffff
        // Keeps the last 6 decimal digits, zero-padded on the left, so 42 becomes "000042".
        return (value % 1_000_000).toString().padStart(6, '0')
    }
}
