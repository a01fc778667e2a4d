/*
 * Suspending entry point that submits a chosen action for one 1C reconciliation mismatch, passing
 * the mismatch, action, external id, reason and shared state holders to submitOneCAction.
 */
package kz.torvelia.core.main_utils.integrations

import androidx.compose.runtime.MutableState
import kz.torvelia.core.operations.OperationReconciliationMismatchDto
import kz.torvelia.core.operations.OperationReconciliationSummaryDto
import kz.torvelia.core.operations.OptioOperationsApi

internal suspend fun integrationTokensOneCSubmitEffect(
    mismatch: OperationReconciliationMismatchDto,
    action: String,
    externalId: String,
    reason: String,
    api: OptioOperationsApi,
    oneCActionStatus: MutableState<String>,
    oneCLoading: MutableState<Boolean>,
    oneCError: MutableState<String>,
    oneCReconciliation: MutableState<OperationReconciliationSummaryDto?>
) {
    // Named arguments keep the three plain String values and the String-typed state holders bound
    // to the right parameters, even though this function's signature orders them differently from
    // the call.
    submitOneCAction(
        api = api,
        oneCActionStatus = oneCActionStatus,
        oneCLoading = oneCLoading,
        oneCError = oneCError,
        oneCReconciliation = oneCReconciliation,
        mismatch = mismatch,
        action = action,
        externalId = externalId,
        reason = reason
    )
}
