package kz.torvelia.core.main_utils.main

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.runComposeUiTest
import kotlin.test.AfterTest
import kotlin.test.Test

@OptIn(ExperimentalTestApi::class)
class DesktopDashboardScreenTest {
    private val standIn = StandIn()

    @AfterTest
    fun stop() = standIn.stop()

    @Test
    fun savedLayoutShowsTheDebtOfStoredOrdersAndPayments() = runComposeUiTest {
        standIn.orderAndPayment(orderTenge = 9000, daysAgo = 10, paidTenge = 4000)
        val profile = standIn.signIn("+77010000001", "owner123")
        DashboardConfigurationStore.save(
            dashboardStorageKey("org-dist", profile.subRole),
            SavedDashboardConfiguration(DashboardPreset.Director, listOf("finance.receivables", "orders.active_today")),
        )
        setContent { DesktopDashboardScreen(profile) }
        // The first widget's figure: 9 000 ordered less 4 000 paid.
        waitUntil(timeoutMillis = 20_000) { onAllNodesWithText("5 000 ₸").fetchSemanticsNodes().isNotEmpty() }
    }
}
