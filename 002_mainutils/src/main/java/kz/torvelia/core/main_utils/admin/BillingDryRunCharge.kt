/*
 * Runs a dry-run daily access charge for one employee of one branch and reports the outcome
 * through the caller's loading and message states; being suspend, it must run in a coroutine.
 */
package kz.torvelia.core.main_utils.admin

import androidx.compose.runtime.MutableState
import kz.torvelia.auth.api.BillingBranchDiagnosticDto
import kz.torvelia.auth.api.BillingDiagnosticsDto
import kz.torvelia.auth.api.BillingEmployeeDiagnosticDto
import kz.torvelia.auth.api.OptioAuthApi
import kz.torvelia.core.i18n.localizedUiText

private suspend fun billingDryRunCharge(
    api: OptioAuthApi,
    data: BillingDiagnosticsDto,
    branch: BillingBranchDiagnosticDto,
    employee: BillingEmployeeDiagnosticDto,
    loading: MutableState<Boolean>,
    message: MutableState<String>,
) {
    loading.value = true
    // The charge is identified by organization, the branch account's branchId and the employee's
    // userId, and the idempotency key is built from the same branch and employee.
    api.runDailyAccessCharge(
        data.organizationId,
        branch.account.branchId,
        employee.userId,
        // dry run
        true,
        billingIdempotencyKey(branch.account.branchId, employee),
    )
        .onSuccess { result -> message.value = result.toUiMessage() }
        .onFailure { throwable ->
            message.value = throwable.message ?: localizedUiText(
                ru = "Dry run не выполнен",
                kk = "Dry run орындалмады",
                en = "Dry run failed",
                tr = "Dry run başarısız",
            )
        }
    // Cleared only after either outcome has set the message.
    loading.value = false
}
