/*
 * Suspending entry point that starts a 1C reconciliation run by delegating to
 * runOneCReconciliation with the caller's API and state.
 */
package kz.torvelia.core.main_utils.integrations

import androidx.compose.runtime.MutableState
import kz.torvelia.core.operations.OperationReconciliationSummaryDto
import kz.torvelia.core.operations.OptioOperationsApi

internal suspend fun integrationTokensOneCRunEffect(
    api: OptioOperationsApi,
    oneCLoading: MutableState<Boolean>,
    oneCActionStatus: MutableState<String>,
    oneCError: MutableState<String>,
    oneCReconciliation: MutableState<OperationReconciliationSummaryDto?>
) {
    // Arguments are positional, and oneCActionStatus and oneCError share the type
    // MutableState<String>, so a mismatch with runOneCReconciliation's parameter order would
    // compile yet write to the wrong state.
    runOneCReconciliation(api, oneCLoading, oneCActionStatus, oneCError, oneCReconciliation)
}
