/*
 * Signs in as the organization owner against a fresh backend before each test and checks branch
 * administration. It covers a sign-in window refusing a branch's employees, the balance history of
 * a daily charge, attaching and detaching an employee's branches, and the branch editor's own
 * validation. Tests call the helpers the screens use, such as toUpsertRequest, loadBalanceHistory
 * and setEmployeeBranch, and compare their results with what the backend returns.
 */
package kz.torvelia.core.main_utils.organization

import androidx.compose.runtime.mutableStateOf
import java.time.ZoneId
import java.time.ZonedDateTime
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import kz.torvelia.auth.api.OptioAuthApi
import kz.torvelia.core.i18n.BackendApiException
import kz.torvelia.core.operations.OperationBranchBillingLedgerDto
import kz.torvelia.core.operations.OperationBranchBillingLedgerEntryDto
import kz.torvelia.core.operations.OperationRegisterEmployeeRequest
import kz.torvelia.core.operations.OperationUpdateEmployeeAccessRequest
import kz.torvelia.core.operations.OptioCoreSessionStore
import kz.torvelia.core.operations.OptioOperationsApi
import kz.torvelia.stub.RunningStub
import kz.torvelia.stub.startBackendStub

class OrganizationAdministrationTest {
    private lateinit var stub: RunningStub
    private lateinit var api: OptioOperationsApi

    @BeforeTest
    fun signInAsOwner() = runBlocking<Unit> {
        stub = startBackendStub(port = 0)
        val owner = OptioAuthApi(stub.baseUrl).login("+77010000001", "owner123").getOrThrow()
        OptioCoreSessionStore.setSession(owner.token, owner.userId, owner.organizationId)
        api = OptioOperationsApi(normalizedBaseUrl = stub.baseUrl)
    }

    @AfterTest
    fun stop() {
        OptioCoreSessionStore.clear()
        stub.stop()
    }

    @Test
    fun branchWithClosedSignInWindowRefusesItsEmployees() = runBlocking<Unit> {
        // A one-hour window that doesn't hold the hour now (nor the next one) on the branch's clock.
        val hour = ZonedDateTime.now(ZoneId.of("Asia/Almaty")).hour
        // For example, at 15:00 in Almaty the window is 01:00 to 02:00, and at 09:00 it is 13:00
        // to 14:00.
        val start = if (hour >= 12) 1 else 13
        // All seven days are allowed, so only the hours keep the window closed.
        val model = BranchEditorTarget().toUiModel().copy(
            name = "Ночной склад", city = "Алматы", address = "ул. Толе би, 1", loginPolicyEnabled = true,
            loginWindowStart = "%02d:00".format(start), loginWindowEnd = "%02d:00".format(start + 1), loginAllowedDays = listOf(1, 2, 3, 4, 5, 6, 7),
        )
        val saved = api.saveBranch(model.toUpsertRequest(null).getOrThrow()).getOrThrow()
        // The start hour is stored as minutes from midnight, so 13 becomes 780.
        assertEquals(start * 60, saved.loginWindowStartMinute)
        assertFalse(saved.toAdminRow(0).signInOpenNow())
        assertTrue(api.listBranches().getOrThrow().any { it.id == saved.id })
        // A new branch gets a billing account with a zero balance.
        assertEquals(0L, api.listCurrentBranchBillingAccounts().getOrThrow().single { it.branchId == saved.id }.balanceTenge)

        api.registerEmployee(
            OperationRegisterEmployeeRequest(fullName = "Ночной сторож", phone = "+77015550021", password = "secret1", role = "Кладовщик", branchId = saved.id),
        ).getOrThrow()
        // The employee belongs to the new branch, so this sign-in falls outside the window and is
        // refused with FORBIDDEN.
        val refused = OptioAuthApi(stub.baseUrl).login("+77015550021", "secret1").exceptionOrNull()
        assertEquals("FORBIDDEN", assertIs<BackendApiException>(refused).details.code)
    }

    @Test
    fun balanceHistoryShowsTheSignInChargeWithTheBalanceAfterIt() = runBlocking<Unit> {
        val ledger = mutableStateOf<OperationBranchBillingLedgerDto?>(null)
        val entries = mutableStateOf(emptyList<OperationBranchBillingLedgerEntryDto>())
        // Filtered to the DAILY_CHARGE kind for the Almaty branch; the two extra state holders are
        // not checked.
        loadBalanceHistory(
            api, BalanceHistoryTarget("org-dist", BalanceHistoryScope.Branch("br-dist-almaty", "Алматы, склад")), null, null, null,
            "DAILY_CHARGE", "ALL", false, mutableStateOf(false), mutableStateOf(null), ledger, entries,
        )
        // There is one charge of 150: the balance is 3000 before and 3000 − 150 = 2850 after, and
        // the ledger's total charged is 150.
        val charge = entries.value.single()
        assertEquals(-150L, charge.amountTenge)
        assertEquals(3000L, charge.balanceBeforeTenge)
        assertEquals(2850L, charge.balanceAfterTenge)
        assertEquals(150L, ledger.value!!.totalChargedTenge)
    }

    @Test
    fun attachingKeepsTheAccessGivenSinceTheListWasLoadedAndDetachingKeepsTheLastBranch() = runBlocking<Unit> {
        val listed = api.registerEmployee(
            OperationRegisterEmployeeRequest(fullName = "Асель Ким", phone = "+77015550022", password = "secret1", role = "Оператор", permissions = listOf("orders.view"), branchId = "br-dist-almaty"),
        ).getOrThrow()
        // The access center changes the role and adds a permission after the branch's list was loaded.
        api.updateEmployeeAccess(listed.id, OperationUpdateEmployeeAccessRequest(role = "Бухгалтер", permissions = listOf("orders.view", "reports.view"), branchId = "br-dist-almaty", branchIds = listOf("br-dist-almaty"))).getOrThrow()
        // The stale listed copy is passed in, yet the result keeps the role and permissions set
        // after it was loaded.
        val attached = setEmployeeBranch(api, listed, "br-dist-astana", attach = true, allBranchIds = listOf("br-dist-almaty", "br-dist-astana")).getOrThrow()
        assertEquals("Бухгалтер", attached.role)
        assertEquals(listOf("orders.view", "reports.view"), attached.permissions)
        assertEquals(listOf("br-dist-almaty", "br-dist-astana"), attached.branchIds)
        // No branches would read as the whole organization: the last one stays.
        setEmployeeBranch(api, attached, "br-dist-almaty", attach = false, allBranchIds = listOf("br-dist-almaty", "br-dist-astana")).getOrThrow()
        // attached still lists both branches, but after the detach above only Astana remains, so
        // detaching it fails.
        assertTrue(setEmployeeBranch(api, attached, "br-dist-astana", attach = false, allBranchIds = listOf("br-dist-almaty", "br-dist-astana")).isFailure)
        // The backend keeps Astana as the employee's only branch.
        assertEquals(listOf("br-dist-astana"), api.listCurrentOrganizationEmployees().getOrThrow().single { it.id == listed.id }.branchIds)
    }

    @Test
    fun branchEditorRefusesWhatTheBackendWouldRefuse() {
        val model = BranchEditorTarget().toUiModel().copy(name = "Склад")
        // A blank name is refused.
        assertTrue(model.copy(name = " ").toUpsertRequest(null).isFailure)
        // A window that ends before it starts is refused.
        assertTrue(model.copy(loginPolicyEnabled = true, loginWindowStart = "18:00", loginWindowEnd = "09:00").toUpsertRequest(null).isFailure)
        // No allowed days is refused even when the hours are valid.
        assertTrue(model.copy(loginPolicyEnabled = true, loginWindowStart = "9", loginWindowEnd = "18:30", loginAllowedDays = emptyList()).toUpsertRequest(null).isFailure)
        // A bare hour such as 9 reads as 9:00, so the window is 540 to 18 × 60 + 30 = 1110
        // minutes; the default allowed days let this pass.
        assertEquals(9 * 60 to 18 * 60 + 30, model.copy(loginPolicyEnabled = true, loginWindowStart = "9", loginWindowEnd = "18:30").toUpsertRequest("br-1").getOrThrow().let { it.loginWindowStartMinute to it.loginWindowEndMinute })
    }
}
