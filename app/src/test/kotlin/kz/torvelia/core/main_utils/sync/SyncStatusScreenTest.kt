/*
 * Signs in through the StandIn helper, renders SyncStatusScreen and clicks its "Обновить всё"
 * button, then waits up to 20 seconds until the shared OperationsBootstrapCache has a new
 * lastRefreshAt and some node shows text containing "Обновлено".
 */
package kz.torvelia.core.main_utils.sync

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import kotlin.test.AfterTest
import kotlin.test.Test
import kz.torvelia.core.main_utils.main.StandIn
import kz.torvelia.core.operations.OperationsBootstrapCache

@OptIn(ExperimentalTestApi::class)
class SyncStatusScreenTest {
    private val standIn = StandIn()

    /**
     * The StandIn is created per test instance and stopped after each test, so every test starts
     * it anew.
     */
    @AfterTest
    fun stop() = standIn.stop()

    @Test
    fun refreshAllReloadsTheWorkspaceData() = runComposeUiTest {
        standIn.signIn("+77010000001", "owner123")
        setContent { SyncStatusScreen(onBack = {}) }
        // The timestamp is taken before the click, so the wait can tell a reload caused by the
        // click from a value left by earlier work.
        val before = OperationsBootstrapCache.state.value.lastRefreshAt
        onNodeWithText("Обновить всё").performClick()
        waitUntil(timeoutMillis = 20_000) {
            OperationsBootstrapCache.state.value.lastRefreshAt != before &&
                onAllNodesWithText("Обновлено", substring = true).fetchSemanticsNodes().isNotEmpty()
        }
    }
}
