/*
 * Renders DesktopDashboardScreen against StandIn's backend and waits for the data it loads: a
 * saved layout's receivables figure, the sign-in history dialog, and the balance shown after a
 * branch switch. Each wait allows up to 20 seconds, because these texts appear only after the
 * screen has fetched its data.
 */
package kz.torvelia.core.main_utils.main

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlinx.coroutines.runBlocking
import kz.torvelia.core.main_utils.applySwitchedBranchBalance
import kz.torvelia.core.main_utils.components.formatTenge
import kz.torvelia.core.operations.OperationsBootstrapCache
import kz.torvelia.core.operations.OptioOperationsApi

@OptIn(ExperimentalTestApi::class)
class DesktopDashboardScreenTest {
    private val standIn = StandIn()

    @AfterTest
    fun stop() = standIn.stop()

    @Test
    fun savedLayoutShowsTheDebtOfStoredOrdersAndPayments() = runComposeUiTest {
        standIn.orderAndPayment(orderTenge = 9000, daysAgo = 10, paidTenge = 4000)
        val profile = standIn.signIn("+77010000001", "owner123")
        // The layout is saved under the key the screen derives from the organization and the
        // profile's subRole, and before setContent, so the screen opens with this two-widget
        // layout.
        DashboardConfigurationStore.save(
            dashboardStorageKey("org-dist", profile.subRole),
            SavedDashboardConfiguration(DashboardPreset.Director, listOf("finance.receivables", "orders.active_today")),
        )
        setContent { DesktopDashboardScreen(profile) }
        // The first widget's figure: 9 000 ordered less 4 000 paid.
        waitUntil(timeoutMillis = 20_000) { onAllNodesWithText("5 000 ₸").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun signInHistoryButtonOpensTheHistoryDialog() = runComposeUiTest {
        val profile = standIn.signIn("+77010000001", "owner123")
        setContent { DesktopDashboardScreen(profile) }
        // The click happens right after setContent; the dialog's Закрыть button is the text the
        // wait looks for.
        onNodeWithText("История входов").performClick()
        waitUntil(timeoutMillis = 20_000) { onAllNodesWithText("Закрыть").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun branchSwitchShowsTheSwitchedToBranchBalance() = runComposeUiTest {
        val profile = standIn.signIn("+77010000001", "owner123")
        setContent { DesktopDashboardScreen(profile) }
        // What the top bar's branch menu does on a pick (applyBranchLabel): switch, then take that branch's balance.
        runBlocking {
            OperationsBootstrapCache.switchBranchAndRefresh("br-dist-astana", api = OptioOperationsApi()).getOrThrow()
            applySwitchedBranchBalance("br-dist-astana")
        }
        // The expected balance is read from the backend's own branch record rather than
        // hard-coded, so the test follows whatever that branch holds.
        val astana = standIn.stub.backend.branches.getValue("br-dist-astana").balanceTenge
        waitUntil(timeoutMillis = 20_000) { onAllNodesWithText("Баланс: ${formatTenge(astana)} ₸").fetchSemanticsNodes().isNotEmpty() }
    }
}
