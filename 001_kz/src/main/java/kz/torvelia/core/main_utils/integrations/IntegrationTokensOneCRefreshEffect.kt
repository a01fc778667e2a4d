/*
 * Suspending entry point for refreshing the 1C reconciliation summary, forwarding all its
 * arguments unchanged to refreshOneCReconciliation.
 */
package kz.torvelia.core.main_utils.integrations

import androidx.compose.runtime.MutableState
import kz.torvelia.core.operations.OperationReconciliationSummaryDto
import kz.torvelia.core.operations.OptioOperationsApi

internal suspend fun integrationTokensOneCRefreshEffect(
    api: OptioOperationsApi,
    oneCLoading: MutableState<Boolean>,
    oneCError: MutableState<String>,
    oneCReconciliation: MutableState<OperationReconciliationSummaryDto?>
) {
    // Passing the caller's MutableState holders directly lets any update the callee makes
    // recompose whoever reads them.
    refreshOneCReconciliation(api, oneCLoading, oneCError, oneCReconciliation)
}
