/*
 * Revokes one employee's mobile device through the operations API, then reports the outcome in
 * messageState. On success it clears the entered reason and calls scope.refreshSecuritySessions to
 * reload securitySessionsState. On failure only the message changes, so the reason stays in
 * actionReasonState.
 */
package kz.torvelia.core.main_utils.access

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kz.torvelia.core.operations.OperationRevokeMobileDeviceRequest
import kz.torvelia.core.operations.OperationSecurityMobileDeviceDto
import kz.torvelia.core.operations.OperationSecuritySessionManagementDto
import kz.torvelia.core.operations.OperationUserDto
import kz.torvelia.core.operations.OptioOperationsApi

internal suspend fun revokeMobileDeviceAndRefresh(
    api: OptioOperationsApi,
    employee: OperationUserDto,
    device: OperationSecurityMobileDeviceDto,
    reason: String,
    messageState: MutableState<String>,
    actionReasonState: MutableState<String>,
    scope: CoroutineScope,
    securitySessionsState: MutableState<OperationSecuritySessionManagementDto?>
) {
    api.revokeMobileDevice(
        OperationRevokeMobileDeviceRequest(
            userId = employee.id,
            deviceFingerprintHash = device.deviceFingerprintHash,
            reason = reason,
            idempotencyKey = "ui-mobile-${employee.id}-${device.deviceFingerprintHash}-$reason"
        )
    )
        .onSuccess {
            messageState.value = accessText("Мобильное устройство отключено: {employee}", "employee" to employee.fullName)
            actionReasonState.value = ""
            scope.refreshSecuritySessions(api, securitySessionsState, messageState)
        }
        .onFailure { error ->
            messageState.value = accessText(
                "Не удалось отключить мобильное устройство: {error}",
                "error" to (error.message ?: accessText("сервер недоступен"))
            )
        }
}
