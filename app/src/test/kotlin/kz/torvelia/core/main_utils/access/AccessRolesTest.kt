/*
 * Tests the employee access screen and its helpers against an in-process backend stub, signed in
 * as the +77010000001 owner. Before each test a stub starts and the owner signs in through
 * OptioAuthApi. The session then goes into OptioCoreSessionStore, and an OptioOperationsApi bound
 * to the stub is refreshed, so the workspace lists are loaded before any helper or screen reads
 * them. Helpers are handed plain mutable states and a coroutine scope. Wrapping each call in
 * coroutineScope makes the test wait for whatever they launch before checking those states.
 */
package kz.torvelia.core.main_utils.access

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.unit.dp
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertTrue
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import kz.torvelia.auth.api.LoginResponseDto
import kz.torvelia.auth.api.OptioAuthApi
import kz.torvelia.core.access.OptioPermissions
import kz.torvelia.core.access.canExportFinanceReports
import kz.torvelia.core.access.canViewFinanceReports
import kz.torvelia.core.operations.OperationBranchDto
import kz.torvelia.core.operations.OperationCounterpartyDto
import kz.torvelia.core.operations.OperationRegisterEmployeeRequest
import kz.torvelia.core.operations.OperationScopedRoleAssignmentRequest
import kz.torvelia.core.operations.OperationSecuritySessionManagementDto
import kz.torvelia.core.operations.OperationUserDto
import kz.torvelia.core.operations.OperationWarehouseDto
import kz.torvelia.core.operations.OptioCoreSessionStore
import kz.torvelia.core.operations.OptioOperationsApi
import kz.torvelia.core.operations.OptioSessionExpiredException
import kz.torvelia.core.utils.model.data.Role
import kz.torvelia.core.utils.model.data.UserProfile
import kz.torvelia.stub.RunningStub
import kz.torvelia.stub.startBackendStub

class AccessRolesTest {
    private lateinit var stub: RunningStub
    private lateinit var api: OptioOperationsApi
    private lateinit var owner: LoginResponseDto

    @BeforeTest
    fun signInAsOwner() = runBlocking<Unit> {
        stub = startBackendStub(port = 0)
        System.setProperty("optio.desktop.qa", "true")
        System.setProperty("optio.desktop.qa.endpoint", stub.baseUrl)
        owner = OptioAuthApi(stub.baseUrl).login("+77010000001", "owner123").getOrThrow()
        OptioCoreSessionStore.setSession(owner.token, owner.userId, owner.organizationId)
        // Bound to the stub's URL directly, and kept for every helper and screen in these tests.
        api = OptioOperationsApi(normalizedBaseUrl = stub.baseUrl)
        // As after sign-in: the workspace's lists come from the bootstrap.
        api.refresh().getOrThrow()
    }

    @AfterTest
    fun stop() {
        OptioCoreSessionStore.clear()
        stub.stop()
    }

    /**
     * Registers into the Almaty branch with the role's default permissions and one shared
     * password. Each call uses its own phone, so the registrations don't collide.
     */
    private suspend fun register(phone: String, role: String) = api.registerEmployee(
        OperationRegisterEmployeeRequest(fullName = "Олжас $role", phone = phone, password = "secret1", role = role, permissions = defaultPermissionsForRole(role), branchId = "br-dist-almaty"),
    ).getOrThrow()

    @Test
    fun savedAccessIsAppliedAgainAfterRefresh() = runBlocking<Unit> {
        val employee = register("+77015550011", "Кассир")
        val message = mutableStateOf("")
        val role = mutableStateOf("Кладовщик")
        val employees = mutableStateOf(emptyList<OperationUserDto>())
        val selectedId = mutableStateOf(employee.id)
        val permissions = mutableStateOf(emptySet<String>())
        val branchIds = mutableStateOf(emptySet<String>())
        // coroutineScope returns only after everything launched on this scope has finished, so the
        // asserts see the final states.
        coroutineScope {
            saveEmployeeAccess(
                api, employee, normalizedPermissionsForRole(role.value, setOf(OptioPermissions.INVENTORY_MANAGE, OptioPermissions.EMPLOYEES_MANAGE)),
                "br-dist-astana", listOf("br-dist-astana"), message, role, mutableStateOf(true), mutableStateOf("ACTIVE"),
                mutableStateOf("ACTIVE"), mutableStateOf(emptyList<OperationScopedRoleAssignmentRequest>()), mutableStateOf(emptySet()),
                mutableStateOf(false), mutableStateOf(emptySet()), mutableStateOf(false), this, mutableStateOf(false),
                mutableStateOf(emptyList<OperationBranchDto>()), mutableStateOf(emptyList<OperationWarehouseDto>()),
                mutableStateOf(emptyList<OperationCounterpartyDto>()), employees, selectedId, permissions, mutableStateOf(""),
                branchIds, mutableStateOf<OperationSecuritySessionManagementDto?>(null),
            )
        }
        // The employees.manage a storekeeper may not hold was dropped before saving.
        assertEquals(setOf(OptioPermissions.INVENTORY_MANAGE), permissions.value)
        // The branch list comes back as the single Astana branch that was passed in.
        assertEquals(setOf("br-dist-astana"), branchIds.value)
        // The employees list was reloaded and now shows the new role.
        assertEquals("Кладовщик", employees.value.single { it.id == employee.id }.role)
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun aBranchPanelPicksEveryEmployeeAndKeepsEndingAllSessionsInView() = runComposeUiTest {
        // Both employees are registered before the screen loads, so its first fetch lists them.
        runBlocking { register("+77015550013", "Кассир"); register("+77015550014", "Оператор") }
        // The width of Administration's branch panel beside the branch table.
        setContent { Box(Modifier.width(520.dp).height(740.dp)) { AccessRolesScreen(scopedBranchId = "br-dist-almaty", api = api) } }
        // The row tag carries the phone, so the wait targets the second employee registered above.
        waitUntil(timeoutMillis = 10_000) { onAllNodesWithTag("accessEmployee-+77015550014").fetchSemanticsNodes().isNotEmpty() }
        // assertIsDisplayed checks the row is on screen in the narrow panel, not only in the
        // semantics tree.
        onNodeWithTag("accessEmployee-+77015550014").assertIsDisplayed().performClick()
        onNodeWithText("Сессии").performClick()
        onNodeWithTag("accessEndAllSessions").assertIsDisplayed()
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun aBranchPanelOpensNoEmployeeOfAnotherBranch() = runComposeUiTest {
        // Айдос Нурланов, first by name, works in Almaty only; the owner also works in Astana.
        setContent { Box(Modifier.width(520.dp).height(740.dp)) { AccessRolesScreen(scopedBranchId = "br-dist-astana", api = api) } }
        // The owner's row appearing shows the list has loaded; waitForIdle then lets it settle
        // before checking what's absent.
        waitUntil(timeoutMillis = 10_000) { onAllNodesWithTag("accessEmployee-+77010000001").fetchSemanticsNodes().isNotEmpty() }
        waitForIdle()
        assertTrue(onAllNodesWithText("Айдос Нурланов", substring = true).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun revokedSessionAnswersAsExpired() = runBlocking<Unit> {
        val employee = register("+77015550012", "Оператор")
        // The employee signs in to get a session that the owner then ends.
        val login = OptioAuthApi(stub.baseUrl).login("+77015550012", "secret1").getOrThrow()
        val sessions = mutableStateOf<OperationSecuritySessionManagementDto?>(null)
        val message = mutableStateOf("")
        val reason = mutableStateOf("смена устройства")
        coroutineScope { refreshSecuritySessions(api, sessions, message) }
        val row = sessions.value!!.activeSessions.single { it.userId == employee.id }
        // Gets the reason's text and its holder. After the revoke, the reason is cleared and the
        // session list is reloaded, as the two asserts check.
        coroutineScope { revokeSessionAndRefresh(api, row, reason.value, message, reason, this, sessions) }

        assertEquals("", reason.value)
        assertTrue(sessions.value!!.activeSessions.none { it.userId == employee.id })
        // The employee's program makes its next request with the ended session.
        OptioCoreSessionStore.setSession(login.token, login.userId, login.organizationId)
        // The failure is OptioSessionExpiredException, the program's expired-session error, not a
        // generic backend error.
        assertIs<OptioSessionExpiredException>(api.listBranches().exceptionOrNull())
    }

    @Test
    fun roleRulesOfRoleAccessPolicyDecideDefaultsAndWhatMayBeKept() {
        // A cashier gets exactly the cashier set, and a director gets every permission.
        assertEquals(OptioPermissions.cashier, defaultPermissionsForRole("Кассир").toSet())
        assertEquals(OptioPermissions.all, defaultPermissionsForRole("Директор").toSet())
        val asked = setOf(OptioPermissions.SALES_CREATE, OptioPermissions.EMPLOYEES_MANAGE)
        // A cashier keeps sales creation but loses employee management; an administrator keeps
        // both.
        assertEquals(setOf(OptioPermissions.SALES_CREATE), normalizedPermissionsForRole("Кассир", asked))
        assertEquals(asked, normalizedPermissionsForRole("Администратор", asked))
        // Without an authoritative list, an accountant exports finance reports by kind, as they view them.
        val accountant = UserProfile(role = Role.Сотрудник, subRole = "Бухгалтер")
        assertTrue(accountant.canViewFinanceReports() && accountant.canExportFinanceReports())
    }
}
