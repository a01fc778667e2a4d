/*
 * Ends one session, picked by its tokenHash, with scope "SESSION", then writes a success or
 * failure text into messageState. Only success clears actionReasonState and refreshes
 * securitySessionsState through scope.refreshSecuritySessions.
 */
package kz.torvelia.core.main_utils.access

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kz.torvelia.core.operations.OperationRevokeSessionRequest
import kz.torvelia.core.operations.OperationSecuritySessionDto
import kz.torvelia.core.operations.OperationSecuritySessionManagementDto
import kz.torvelia.core.operations.OptioOperationsApi

internal suspend fun revokeSessionAndRefresh(
    api: OptioOperationsApi,
    sessionRow: OperationSecuritySessionDto,
    reason: String,
    messageState: MutableState<String>,
    actionReasonState: MutableState<String>,
    scope: CoroutineScope,
    securitySessionsState: MutableState<OperationSecuritySessionManagementDto?>
) {
    api.revokeSession(
        OperationRevokeSessionRequest(
            tokenHash = sessionRow.tokenHash,
            scope = "SESSION",
            reason = reason,
            idempotencyKey = "ui-session-${sessionRow.tokenHash}-$reason"
        )
    )
        .onSuccess {
            messageState.value = accessText("Сессия завершена")
            actionReasonState.value = ""
            scope.refreshSecuritySessions(api, securitySessionsState, messageState)
        }
        .onFailure { error ->
            messageState.value = accessText("Не удалось завершить сессию: {error}", "error" to (error.message ?: accessText("сервер недоступен")))
        }
}
