/*
 * Ends an employee's sessions in the given scopeValue, optionally narrowed to one platform, and
 * reports the outcome in messageState. Success names the scope in the message, clears
 * actionReasonState and refreshes securitySessionsState. Failure sets only an error message and
 * keeps the entered reason.
 */
package kz.torvelia.core.main_utils.access

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kz.torvelia.core.operations.OperationRevokeSessionRequest
import kz.torvelia.core.operations.OperationSecuritySessionManagementDto
import kz.torvelia.core.operations.OperationUserDto
import kz.torvelia.core.operations.OptioOperationsApi

internal suspend fun revokeScopedSessionsAndRefresh(
    api: OptioOperationsApi,
    employee: OperationUserDto,
    scopeValue: String,
    platform: String?,
    reason: String,
    messageState: MutableState<String>,
    actionReasonState: MutableState<String>,
    scope: CoroutineScope,
    securitySessionsState: MutableState<OperationSecuritySessionManagementDto?>
) {
    api.revokeSession(
        OperationRevokeSessionRequest(
            userId = employee.id,
            scope = scopeValue,
            platform = platform.orEmpty(),
            reason = reason,
            idempotencyKey = "ui-sessions-${employee.id}-$scopeValue-$platform-$reason"
        )
    )
        .onSuccess {
            messageState.value = accessText("Сессии завершены: {scope}", "scope" to scopeValue)
            actionReasonState.value = ""
            scope.refreshSecuritySessions(api, securitySessionsState, messageState)
        }
        .onFailure { error ->
            messageState.value = accessText("Не удалось завершить сессии: {error}", "error" to (error.message ?: accessText("сервер недоступен")))
        }
}
