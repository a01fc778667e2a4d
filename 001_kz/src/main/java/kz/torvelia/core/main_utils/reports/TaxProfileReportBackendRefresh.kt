/*
 * Fetches the finance tax profile into a Compose state holder, setting a progress message first
 * and replacing it with the profile's readiness status on success.
 */
package kz.torvelia.core.main_utils.reports

import androidx.compose.runtime.MutableState
import kz.torvelia.core.operations.OperationFinanceTaxProfileDto
import kz.torvelia.core.operations.OptioOperationsApi

internal suspend fun taxProfileReportBackendRefresh(
    api: OptioOperationsApi,
    message: MutableState<String?>,
    taxProfile: MutableState<OperationFinanceTaxProfileDto?>
) {
    message.value = "Обновляю налоговый профиль..."
    // On failure taxProfile keeps its previous value, and an empty error text becomes an access
    // hint.
    api.getFinanceTaxProfile()
        .onSuccess { profile ->
            taxProfile.value = profile
            message.value = "Backend tax profile обновлен: ${profile.readinessStatus}"
        }
        .onFailure { error ->
            message.value = "Backend tax profile недоступен: ${error.message.orEmpty().ifBlank { "проверьте доступ" }}"
        }
}
