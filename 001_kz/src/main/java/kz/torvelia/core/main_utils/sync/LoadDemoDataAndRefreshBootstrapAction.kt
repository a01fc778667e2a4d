/*
 * Wraps loadDemoDataAndRefreshBootstrap as a () -> Unit with fixed arguments. Compared with
 * RefreshDemoStateAction, it also passes the isDemoLoading flag to the called function.
 */
package kz.torvelia.core.main_utils.sync

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kz.torvelia.core.operations.OperationDemoDataHealthDto
import kz.torvelia.core.operations.OptioOperationsApi

internal class LoadDemoDataAndRefreshBootstrapAction(
    private val scope: CoroutineScope,
    private val api: OptioOperationsApi,
    private val isDemoLoading: MutableState<Boolean>,
    private val demoStatus: MutableState<String>,
    private val demoHealth: MutableState<OperationDemoDataHealthDto?>,
) : () -> Unit {
    override fun invoke() {
        // Named arguments match the three MutableState parameters by name rather than by position.
        loadDemoDataAndRefreshBootstrap(
            scope = scope,
            api = api,
            isDemoLoading = isDemoLoading,
            demoStatus = demoStatus,
            demoHealth = demoHealth,
        )
    }
}
