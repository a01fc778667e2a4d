/*
 * Suspending entry point for refreshing Kaspi reconciliation rows; it only forwards its API and
 * state holders to refreshKaspiReconciliation.
 */
package kz.torvelia.core.main_utils.integrations

import androidx.compose.runtime.MutableState
import kz.torvelia.core.operations.OperationFinanceKaspiReconciliationDto
import kz.torvelia.core.operations.OptioOperationsApi

internal suspend fun integrationTokensKaspiRefreshEffect(
    api: OptioOperationsApi,
    kaspiLoading: MutableState<Boolean>,
    kaspiError: MutableState<String>,
    kaspiRows: MutableState<List<OperationFinanceKaspiReconciliationDto>>
) {
    // The caller's own MutableState objects are passed, so any writes the callee makes reach
    // everything that reads them.
    refreshKaspiReconciliation(api, kaspiLoading, kaspiError, kaspiRows)
}
