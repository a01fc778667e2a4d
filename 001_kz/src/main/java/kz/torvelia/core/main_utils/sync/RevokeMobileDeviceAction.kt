/*
 * Packages a device revocation as a two-string callback. It forwards the scope, the API client and
 * the session management holders, plus the caller's method and payload, to revokeMobileDevice.
 */
package kz.torvelia.core.main_utils.sync

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kz.torvelia.core.operations.OperationSecuritySessionManagementDto
import kz.torvelia.core.operations.OptioOperationsApi

class RevokeMobileDeviceAction(
    private val scope: CoroutineScope,
    private val api: OptioOperationsApi,
    private val sessionManagementStatus: MutableState<String?>,
    private val sessionManagement: MutableState<OperationSecuritySessionManagementDto?>,
) : (String, String) -> Unit {

    /**
     * Both strings are passed through unchanged.
     */
    override fun invoke(method: String, payload: String) {
        revokeMobileDevice(
            scope,
            api,
            sessionManagementStatus, sessionManagement, method, payload)
    }
}
