/*
 * Runs a real daily access charge for one branch employee, showing loading during the call and
 * putting the result or error into message.
 */
package kz.torvelia.core.main_utils.admin

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kz.torvelia.auth.api.BillingBranchDiagnosticDto
import kz.torvelia.auth.api.BillingEmployeeDiagnosticDto
import kz.torvelia.auth.api.OptioAuthApi
import kz.torvelia.core.i18n.localizedUiText

internal suspend fun billingDailyCharge(
    api: OptioAuthApi,
    branch: BillingBranchDiagnosticDto,
    employee: BillingEmployeeDiagnosticDto,
    loading: MutableState<Boolean>,
    selectedOrganizationId: MutableState<String>,
    message: MutableState<String>,
    reloadKey: MutableIntState,
) {
    loading.value = true
    // dryRun is false, so this performs the charge rather than a preview.
    api.runDailyAccessCharge(
        organizationId = selectedOrganizationId.value,
        branchId = branch.account.branchId,
        employeeId = employee.userId,
        dryRun = false,
        idempotencyKey = billingIdempotencyKey(branch.account.branchId, employee),
    )
        .onSuccess {
            message.value = it.toUiMessage()
            // Each successful charge gives reloadKey a new value for its readers.
            reloadKey.intValue += 1
        }
        .onFailure { message.value = it.message ?: localizedUiText("Списание не выполнено", "Есептен шығару орындалмады", "Charge failed", "Tahsilat başarısız") }
    // Runs after either outcome, so loading clears on success and failure alike.
    loading.value = false
}
