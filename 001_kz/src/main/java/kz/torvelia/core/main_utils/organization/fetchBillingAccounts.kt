/*
 * Returns billing accounts from the first usable source: the cached list, then the held state,
 * then the API.
 */
package kz.torvelia.core.main_utils.organization

import androidx.compose.runtime.MutableState

import kz.torvelia.core.operations.OperationBootstrapDataDto
import kz.torvelia.core.operations.OperationBranchBillingAccountDto
import kz.torvelia.core.operations.OptioOperationsApi

internal suspend fun fetchBillingAccounts(
    cachedBillingAccounts: List<OperationBranchBillingAccountDto>?,
    freshBootstrap: OperationBootstrapDataDto?,
    api: OptioOperationsApi,
    billingAccounts: MutableState<List<OperationBranchBillingAccountDto>>
): Result<List<OperationBranchBillingAccountDto>> {
    // A non-null cached list wins even when it is empty.
    return cachedBillingAccounts?.let { accounts ->
        Result.success(accounts)
    } ?: run {
        // The state is reused only when a fresh bootstrap exists and the state already holds
        // items.
        if (freshBootstrap != null && billingAccounts.value.isNotEmpty()) {
            Result.success(billingAccounts.value)
        } else {
            // The API Result, failure included, passes back unchanged.
            api.listCurrentBranchBillingAccounts()
        }
    }
}
