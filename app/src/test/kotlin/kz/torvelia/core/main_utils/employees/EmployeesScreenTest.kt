/*
 * Checks employee management against a backend stub, signed in as a distributor owner through
 * OptioCoreSessionStore. The private form helper fills an EmployeeFormState the way the screen
 * would. Its submit returns null when the form itself refuses the input, and otherwise returns the
 * backend Result. The tests then sign in as the new employees and check their permissions, a
 * refused write from a cashier session, a duplicate phone, and a deactivated employee.
 */
package kz.torvelia.core.main_utils.employees

import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import kz.torvelia.auth.api.LoginResponseDto
import kz.torvelia.auth.api.OptioAuthApi
import kz.torvelia.core.access.OptioPermissions
import kz.torvelia.core.access.hasOptioPermission
import kz.torvelia.core.access.toOptioUiRole
import kz.torvelia.core.i18n.BackendApiException
import kz.torvelia.core.main_utils.partners.formatPhoneNumber
import kz.torvelia.core.operations.OptioCoreSessionSnapshot
import kz.torvelia.core.operations.OptioCoreSessionStore
import kz.torvelia.core.operations.OptioOperationsApi
import kz.torvelia.core.utils.model.data.UserProfile
import kz.torvelia.stub.RunningStub
import kz.torvelia.stub.startBackendStub

class EmployeesScreenTest {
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

    /**
     * The phone is passed through formatPhoneNumber, as the input field does. Every employee gets
     * the same password and the br-dist-almaty branch.
     */
    private fun form(name: String, digits: String, role: String) = EmployeeFormState(null).apply {
        fullName.value = name
        phone.value = formatPhoneNumber(digits)
        password.value = "secret1"
        this.role.value = role
        branchId.value = "br-dist-almaty"
    }

    /**
     * Builds the profile from the login's user role, permissions and kind, so hasOptioPermission
     * is checked on what the backend granted.
     */
    private fun LoginResponseDto.profile() =
        UserProfile(role = user.role.toOptioUiRole(), subRole = user.role, permissions = user.permissions, accessRole = user.kind)

    @Test
    fun createdEmployeesSignInWithWhatTheirRoleAllows() = runBlocking<Unit> {
        val branches = api.listBranches().getOrThrow()
        form("Дина Серикова", "87015550001", "Директор").submit(api, branches)!!.getOrThrow()
        form("Асем Нуртаева", "77015550002", "Кассир").submit(api, branches)!!.getOrThrow()
        assertEquals(setOf("Директор", "Кассир"), api.listCurrentOrganizationEmployees().getOrThrow().filter { it.phone.startsWith("+7701555") }.map { it.role }.toSet())

        val auth = OptioAuthApi(stub.baseUrl)
        // The spaced phone form is accepted at login.
        val director = auth.login("+7 701 555 00 01", "secret1").getOrThrow()
        val cashier = auth.login("+7 701 555 00 02", "secret1").getOrThrow()
        assertTrue(director.profile().hasOptioPermission(OptioPermissions.EMPLOYEES_VIEW))
        // A director can view employees. A cashier cannot, but can create sales.
        assertFalse(cashier.profile().hasOptioPermission(OptioPermissions.EMPLOYEES_VIEW))
        assertTrue(cashier.profile().hasOptioPermission(OptioPermissions.SALES_CREATE))

        // The cashier's own session is refused what the employees screen writes.
        val cashierApi = api.forSession(OptioCoreSessionSnapshot(cashier.token, cashier.userId, cashier.organizationId))
        val refused = form("Лишний", "77015550003", "Кассир").submit(cashierApi, branches)!!.exceptionOrNull()
        assertEquals("FORBIDDEN", assertIs<BackendApiException>(refused).details.code)
    }

    @Test
    fun formRefusesEmptyPhoneAndBackendRefusesTakenPhone() = runBlocking<Unit> {
        val branches = api.listBranches().getOrThrow()
        val empty = form("Без телефона", "", "Оператор")
        // With an empty phone, submit returns null and sets only phoneError. fullNameError stays
        // false because a name was given.
        assertNull(empty.submit(api, branches))
        assertTrue(empty.phoneError)
        assertFalse(empty.fullNameError)

        // This phone already belongs to a seeded employee, so the backend refuses it with
        // EMPLOYEE_PHONE_ALREADY_EXISTS.
        val taken = form("Двойник", "77010000002", "Оператор").submit(api, branches)!!
        assertEquals("EMPLOYEE_PHONE_ALREADY_EXISTS", assertIs<BackendApiException>(taken.exceptionOrNull()).details.code)
    }

    @Test
    fun switchedOffEmployeeCannotSignIn() = runBlocking<Unit> {
        val employee = form("Марат Ахметов", "77015550004", "Оператор").submit(api, api.listBranches().getOrThrow())!!.getOrThrow()
        // Deactivating returns the employee with isActive false. A login with the same credentials
        // then fails with FORBIDDEN.
        assertFalse(setEmployeeActive(api, employee, false).getOrThrow().isActive)
        val refused = OptioAuthApi(stub.baseUrl).login("+77015550004", "secret1").exceptionOrNull()
        assertEquals("FORBIDDEN", assertIs<BackendApiException>(refused).details.code)
    }
}
