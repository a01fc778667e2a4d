/*
 * Shows a demo-data card inside a lazy list item. It is driven by three shared state holders whose
 * values are read during composition, so a change to any of them recomposes the card. Its refresh
 * and seed callbacks pass those same holders on to refreshDemoHealth and seedDemoData.
 */
package kz.torvelia.core.main_utils.sync

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import kz.torvelia.core.operations.OperationDemoDataHealthDto
import kz.torvelia.core.operations.OptioOperationsApi

internal class DemoDataItem(
    private val scope: CoroutineScope,
    private val api: OptioOperationsApi,
    private val demoHealth: MutableState<OperationDemoDataHealthDto?>,
    private val demoStatus: MutableState<String>,
    private val isDemoLoading: MutableState<Boolean>,
) {
    @Composable
    fun LazyItemScope.Content() {
        // Callbacks are recreated only when the scope or the api instance changes.
        val onRefresh: () -> Unit = remember(scope, api) { RefreshDemoStateAction(scope, api, demoStatus, demoHealth) }
        val onSeed: () -> Unit = remember(scope, api) { LoadDemoDataAndRefreshBootstrapAction(scope, api, isDemoLoading, demoStatus, demoHealth) }
        // The values are passed by position, so their order has to line up with the order of
        // DemoDataCard's parameters.
        DemoDataCard(
            demoHealth.value,
            demoStatus.value,
            isDemoLoading.value,
            onRefresh,
            onSeed,
        )
    }
}
