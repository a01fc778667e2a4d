/*
 * Wraps refreshDemoState as a reusable () -> Unit, so a UI callback can trigger a demo state
 * refresh with a fixed scope, API and target state holders.
 */
package kz.torvelia.core.main_utils.sync

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kz.torvelia.core.operations.OperationDemoDataHealthDto
import kz.torvelia.core.operations.OptioOperationsApi

internal class RefreshDemoStateAction(
    private val scope: CoroutineScope,
    private val api: OptioOperationsApi,
    private val demoStatus: MutableState<String>,
    private val demoHealth: MutableState<OperationDemoDataHealthDto?>,
) : () -> Unit {
    /**
     * Every call forwards the same captured arguments, and the class keeps no state of its own.
     */
    override fun invoke() {
        refreshDemoHealth(scope, api, demoStatus, demoHealth)
    }
}
