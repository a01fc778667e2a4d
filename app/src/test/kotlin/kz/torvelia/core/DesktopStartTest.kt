/*
 * Drives the whole desktop App through Compose's desktop UI test harness against an in-process
 * backend stub. Each test starts a fresh stub on a free port, points the program at it through
 * system properties and sets Russian, because the lookups match Russian labels. The tests cover
 * sign-in checks, the registration and console detours, each module's menu, tabs, branch
 * switching, the language change and several single-screen flows. Widgets are found by test tag,
 * text or content description. waitForText polls because screens fill in asynchronously from the
 * stub, and each test ends by signing out through the profile.
 */
package kz.torvelia.core

import kz.torvelia.auth.api.OptioSessionStore
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.DesktopComposeUiTest
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.click
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performMouseInput
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.runDesktopComposeUiTest
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kz.torvelia.core.i18n.OptioStrings
import kz.torvelia.core.i18n.localizeBackendError
import kz.torvelia.core.operations.OperationUpsertCounterpartyRequest
import kz.torvelia.core.operations.OfflineSyncQueue
import kz.torvelia.core.operations.OptioOperationsApi
import kotlinx.coroutines.runBlocking
import kz.torvelia.stub.RunningStub
import kz.torvelia.stub.startBackendStub

@OptIn(ExperimentalTestApi::class)
class DesktopStartTest {
    private lateinit var stub: RunningStub

    @BeforeTest
    fun startStandIn() {
        stub = startBackendStub(port = 0)
        System.setProperty("optio.desktop.qa", "true")
        System.setProperty("optio.desktop.qa.endpoint", stub.baseUrl)
        // Set before each test because the assertions look for Russian labels; the after-step
        // resets it because one test switches to English.
        OptioStrings.setLanguage("RU") {}
    }

    @AfterTest
    fun stopStandIn() {
        OptioStrings.setLanguage("RU") {}
        stub.stop()
    }

    /**
     * Polls for any node whose text matches exactly, failing after 15 s.
     */
    private fun DesktopComposeUiTest.waitForText(text: String) =
        waitUntil(timeoutMillis = 15_000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Replaces the field text rather than appending to it. A retry after a refused sign-in
     * therefore overwrites the earlier phone and password.
     */
    private fun DesktopComposeUiTest.signIn(phone: String, password: String) {
        onNodeWithTag("signInPhone").performTextReplacement(phone)
        onNodeWithTag("signInPassword").performTextReplacement(password)
        onNodeWithTag("signInSubmit").performClick()
    }

    // The avatar at the top bar's right end opens the profile, which holds the sign-out.
    private fun DesktopComposeUiTest.signOut(label: String) {
        // The click point relies on the 1440×900 window that every test here opens.
        onRoot().performMouseInput { click(Offset(1405f, 35f)) }
        waitForText(label)
        // Scrolled into view first, since the sign-out may sit below the visible part of the
        // profile.
        onNodeWithText(label).performScrollTo().performClick()
        // Waits until the sign-in submit button is back, so the next signIn call finds the form.
        waitUntil(timeoutMillis = 15_000) { onAllNodesWithTag("signInSubmit").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun newUserSignsInToEachModulesMenuAndBackOut() = runDesktopComposeUiTest(width = 1440, height = 900) {
        setContent { App() }

        // Empty fields are refused before any request reaches the backend.
        onNodeWithTag("signInSubmit").performClick()
        waitForText("Введите номер телефона")
        assertTrue(stub.backend.failedLogins.isEmpty())

        // The platform console opens from the form and goes back to it.
        onNodeWithText("Optio Console").performClick()
        // Waiting for this text confirms the console screen rendered before going back.
        waitForText("OPTIO_ADMIN_TOKEN")
        onNodeWithText("Назад").performClick()

        // The company registration opens from the form, sends the request and goes back to it.
        System.setProperty("optio.registration.endpoint", "${stub.baseUrl}/registration-requests")
        onNodeWithText("Регистрация компании").performClick()
        // The 12-digit BIN/IIN goes into the first field. The form then shows the company name,
        // which the test waits for before filling the rest.
        onAllNodes(hasSetTextAction())[0].performTextInput("111111111111")
        waitForText("ТОО «Мой Бизнес»")
        // The founder's phone and the sender's name are the form's last two fields.
        val fields = onAllNodes(hasSetTextAction())
        // Counted at this point, so the last two indices come from the form as it now stands.
        val count = fields.fetchSemanticsNodes().size
        fields[count - 2].performTextInput("+77015550000")
        fields[count - 1].performTextInput("Серикова Дина")
        onNodeWithText("Отправить заявку на регистрацию").performScrollTo().performClick()
        waitForText("Заявка отправлена")
        // single() also asserts that exactly one registration request reached the stub.
        assertTrue(stub.backend.registrationRequests.single().message.contains("БИН/ИИН: 111111111111"))
        onNodeWithText("Назад").performClick()

        signIn("+77010000001", "wrong-password")
        waitForText(localizeBackendError(code = "INVALID_CREDENTIALS"))

        signIn("+77010000001", "owner123")
        waitForText("Движение товаров")
        onNodeWithText("Заказы").performClick()
        // The orders screen replaced the dashboard in its tab; a new tab then takes the warehouse.
        onNodeWithText("+").performClick()
        onNodeWithText("Склад").performClick()
        waitForIdle()
        // Counting nodes, rather than finding one, checks that no extra orders tab was opened.
        assertEquals(2, onAllNodesWithText("Заказы").fetchSemanticsNodes().size)
        // Menu item, tab and the warehouse screen's title.
        assertEquals(3, onAllNodesWithText("Склад").fetchSemanticsNodes().size)
        // Only one match is left, so no tab still shows the dashboard.
        assertEquals(1, onAllNodesWithText("Дашборд").fetchSemanticsNodes().size)

        // The warehouse screen lists branches too, so the top bar's branch button is found by its description.
        onNodeWithContentDescription("Открыть список филиалов").performClick()
        // The branch name appears more than once on screen; onLast takes the last match as the
        // opened list's entry.
        onAllNodesWithText("Астана, филиал").onLast().performClick()
        // The branch switch is done once the top bar's branch button carries the new branch's
        // name.
        waitUntil(timeoutMillis = 15_000) {
            onAllNodes(hasContentDescription("Открыть список филиалов") and hasText("Астана, филиал", substring = true)).fetchSemanticsNodes().isNotEmpty()
        }
        // The session's balance (dashboard, top bar) follows the switched-to branch.
        waitUntil(timeoutMillis = 15_000) { OptioSessionStore.context.value?.balanceTenge == stub.backend.branches.getValue("br-dist-astana").balanceTenge }
        // So does the profile's branch (header and row), no longer the sign-in one.
        onRoot().performMouseInput { click(Offset(1405f, 35f)) }
        waitUntil(timeoutMillis = 15_000) { onAllNodes(hasText("· Астана, филиал", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        // The sign-in branch's name must be gone from the profile.
        assertTrue(onAllNodesWithText("Алматы, склад", substring = true).fetchSemanticsNodes().isEmpty())
        onNodeWithText("←").performClick()

        onNodeWithText("RU · Русский ▾").performClick()
        onNodeWithText("English").performClick()
        // After the switch to English, the main screen's label and the sign-out are looked up by
        // their English texts.
        waitForText("Goods movement")
        signOut("Sign out")

        // Each user's own profile language applies once signed in (theirs is Russian).
        signIn("+77020000001", "retail123")
        // Each module is recognized by a label of its own: sales history for retail, raw materials
        // for the factory.
        waitForText("История продаж")
        signOut("Выйти")

        signIn("+77030000001", "factory123")
        waitForText("Сырьё")
        signOut("Выйти")
    }

    @Test
    fun ordersFullScreenHidesTheFrameAndBringsItBack() = runDesktopComposeUiTest(width = 1440, height = 900) {
        setContent { App() }
        signIn("+77010000001", "owner123")
        waitForText("Движение товаров")
        onNodeWithText("Заказы").performClick()
        onNodeWithContentDescription("На весь экран").performClick()
        waitForIdle()
        // The goods-movement label, present before full screen, must be gone while the frame is
        // hidden.
        assertTrue(onAllNodesWithText("Движение товаров").fetchSemanticsNodes().isEmpty())
        onNodeWithContentDescription("Выйти из полноэкранного режима").performClick()
        waitForText("Движение товаров")
        signOut("Выйти")
    }

    @Test
    fun createOrderOnATradePointsCardOpensTheOrderEditor() = runDesktopComposeUiTest(width = 1440, height = 900) {
        setContent { App() }
        signIn("+77010000001", "owner123")
        waitForText("Торговые точки")
        // The counterparty is created through the API after sign-in, so the trade-points screen
        // loads it from the stub when opened.
        runBlocking { OptioOperationsApi().saveCounterpartyOnline(OperationUpsertCounterpartyRequest(name = "Кафе Алма", role = "CUSTOMER")).getOrThrow() }
        onNodeWithText("Торговые точки").performClick()
        waitForText("Кафе Алма")
        onNodeWithText("Кафе Алма").performClick()
        onNodeWithText("Создать заказ").performClick()
        // The payment-method field marks that the order editor opened.
        waitForText("Способ оплаты")
        signOut("Выйти")
    }

    @Test
    fun myOrdersOfTheB2bTabOpensTheOrders() = runDesktopComposeUiTest(width = 1440, height = 900) {
        setContent { App() }
        signIn("+77010000001", "owner123")
        waitForText("Закупки")
        onNodeWithText("Закупки").performClick()
        onNodeWithText("B2B").performClick()
        waitForText("Мои заказы")
        onNodeWithText("Мои заказы").performClick()
        // The same workspace text the next test uses to recognize the orders screen.
        waitForText("Рабочая зона")
        signOut("Выйти")
    }

    @Test
    fun moreMenuOfTheOrdersSwitchesTheTableToAllColumns() = runDesktopComposeUiTest(width = 1440, height = 900) {
        setContent { App() }
        signIn("+77010000001", "owner123")
        waitForText("Движение товаров")
        onNodeWithText("Заказы").performClick()
        waitForText("Рабочая зона")
        // The payment-status column is absent before all columns are chosen.
        assertTrue(onAllNodesWithText("Статус оплаты").fetchSemanticsNodes().isEmpty())
        onNodeWithText("Ещё").performClick()
        onNodeWithText("Скачать конфигурацию").performClick()
        onNodeWithText("Все колонки").performClick()
        waitForText("Статус оплаты")
        signOut("Выйти")
    }

    @Test
    fun theOfflineBadgeGoesOnceTheServerAnswersAgain() = runDesktopComposeUiTest(width = 1440, height = 900) {
        setContent { App() }
        // A request that failed while the server was out of reach marked the program offline.
        OfflineSyncQueue.markOnline(false)
        signIn("+77010000001", "owner123")
        waitForText("Движение товаров")
        // The start's background pass reaches the server and clears the badge, with nothing queued.
        waitUntil(timeoutMillis = 20_000) { OfflineSyncQueue.state.value.isOnline }
        assertTrue(onAllNodesWithText("offline").fetchSemanticsNodes().isEmpty())
        signOut("Выйти")
    }
}
