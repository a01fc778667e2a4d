/*
 * Asks the operations API to end an employee's sessions for one scope and platform and reports the
 * result through messageState. On success it clears the typed reason and reloads the session
 * overview into securitySessionsState. On failure only the message changes.
 */
package kz.torvelia.core.main_utils.access

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kz.torvelia.core.operations.OperationRevokeSessionRequest
import kz.torvelia.core.operations.OperationSecuritySessionManagementDto
import kz.torvelia.core.operations.OperationUserDto
import kz.torvelia.core.operations.OptioOperationsApi

internal suspend fun revokeEmployeeSession(
    api: OptioOperationsApi,
    employee: OperationUserDto,
    scopeValue: String,
    platform: String,
    reason: String,
    messageState: MutableState<String>,
    actionReasonState: MutableState<String>,
    scope: CoroutineScope,
    securitySessionsState: MutableState<OperationSecuritySessionManagementDto?>
) {
    // The request id is built only from the employee id, scope, platform and reason, so two
    // submissions with identical values carry the same id.
    api.revokeSession(
        OperationRevokeSessionRequest(
            userId = employee.id,
            scope = scopeValue,
            platform = platform,
            reason = reason,
            idempotencyKey = "ui-sessions-${employee.id}-$scopeValue-$platform-$reason"
        )
    ).onSuccess {
        messageState.value = accessText("Сессии завершены: {scope}", "scope" to scopeValue)
        // The reason field is cleared only on success, so a failed attempt keeps the typed reason
        // for a retry.
        actionReasonState.value = ""
        // Reloads the session overview with the same scope and states, so the revoked sessions
        // show as gone.
        scope.refreshSecuritySessions(api, securitySessionsState, messageState)
    }.onFailure {
        // When the exception has no message, a fixed text is used in its place.
        messageState.value = accessText(
            "Не удалось завершить сессии: {error}",
            "error" to (it.message ?: accessText("сервер недоступен"))
        )
    }
}
