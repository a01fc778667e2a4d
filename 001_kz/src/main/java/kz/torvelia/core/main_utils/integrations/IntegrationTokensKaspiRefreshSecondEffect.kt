/*
 * Second suspending Kaspi refresh entry point, behaving exactly like
 * integrationTokensKaspiRefreshEffect: it forwards its API and state holders to
 * refreshKaspiReconciliation.
 */
package kz.torvelia.core.main_utils.integrations

import androidx.compose.runtime.MutableState
import kz.torvelia.core.operations.OperationFinanceKaspiReconciliationDto
import kz.torvelia.core.operations.OptioOperationsApi

internal suspend fun integrationTokensKaspiRefreshSecondEffect(
    api: OptioOperationsApi,
    kaspiLoading: MutableState<Boolean>,
    kaspiError: MutableState<String>,
    kaspiRows: MutableState<List<OperationFinanceKaspiReconciliationDto>>
) {
    // This is the same delegation, so any change to refresh behaviour belongs in the callee.
    refreshKaspiReconciliation(api, kaspiLoading, kaspiError, kaspiRows)
}
