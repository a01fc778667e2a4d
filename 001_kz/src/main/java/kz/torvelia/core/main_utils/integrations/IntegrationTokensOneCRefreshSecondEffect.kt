/*
 * Second suspending 1C refresh entry point; like integrationTokensOneCRefreshEffect, it forwards
 * the API and summary state holders to refreshOneCReconciliation.
 */
package kz.torvelia.core.main_utils.integrations

import androidx.compose.runtime.MutableState
import kz.torvelia.core.operations.OperationReconciliationSummaryDto
import kz.torvelia.core.operations.OptioOperationsApi

internal suspend fun integrationTokensOneCRefreshSecondEffect(
    api: OptioOperationsApi,
    oneCLoading: MutableState<Boolean>,
    oneCError: MutableState<String>,
    oneCReconciliation: MutableState<OperationReconciliationSummaryDto?>
) {
    // The state holders are object references, so any update the callee makes lands in the
    // caller's own state.
    refreshOneCReconciliation(api, oneCLoading, oneCError, oneCReconciliation)
}
